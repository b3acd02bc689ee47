/*
 * Supplies the tab-list network call to the shared BaseApiImpl flow: the constructor passes the
 * activity, request ID and request to the base class, and getObservable sends the stored request's
 * query map as a GET through ApiService.getTabs.
 */
package net.briveria.fairytales.fragment.Tabs;

import com.lorrano.httpmodule.BaseApi.BaseApiImpl;
import com.lorrano.httpmodule.activity.RxAppCompatActivity;
import com.lorrano.httpmodule.entity.BaseRequest;

import io.reactivex.Observable;

import net.briveria.fairytales.http.ApiService;

import retrofit2.Retrofit;

public class TabsApi extends BaseApiImpl {
    public TabsApi(RxAppCompatActivity rxActivity, int requestID, BaseRequest request) {
        super(rxActivity, requestID, request);
    }

    // 这个方法用于返回接口Service
    @Override
    public Observable getObservable(Retrofit retrofit) {
        ApiService apiService = retrofit.create(ApiService.class);
        return apiService.getTabs(request.getQueryMap());
    }
}
