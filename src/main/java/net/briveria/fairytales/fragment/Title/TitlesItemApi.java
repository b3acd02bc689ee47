/*
 * Supplies the full story-list call to the BaseApiImpl flow: the constructor passes the activity,
 * request ID and request to the base class, and getObservable sends the request's query map as a
 * GET through ApiService.getAllStorys.
 */
package net.briveria.fairytales.fragment.Title;

import com.lorrano.httpmodule.BaseApi.BaseApiImpl;
import com.lorrano.httpmodule.activity.RxAppCompatActivity;
import com.lorrano.httpmodule.entity.BaseRequest;

import io.reactivex.Observable;

import net.briveria.fairytales.http.ApiService;

import retrofit2.Retrofit;

public class TitlesItemApi extends BaseApiImpl {
    public TitlesItemApi(RxAppCompatActivity rxActivity, int requestID, BaseRequest request) {
        super(rxActivity, requestID, request);
    }

    // 这个方法用于返回接口Service
    @Override
    public Observable getObservable(Retrofit retrofit) {
        ApiService apiService = retrofit.create(ApiService.class);
        return apiService.getAllStorys(request.getQueryMap());
    }
}
