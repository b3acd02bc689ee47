/*
 * Supplies the song-list call to the BaseApiImpl flow; ApiService maps getSongs to POST, yet the
 * parameters still travel in the query string, built from the stored request's query map.
 */
package net.briveria.fairytales.fragment.songs;

import com.lorrano.httpmodule.BaseApi.BaseApiImpl;
import com.lorrano.httpmodule.activity.RxAppCompatActivity;
import com.lorrano.httpmodule.entity.BaseRequest;

import io.reactivex.Observable;

import net.briveria.fairytales.http.ApiService;

import retrofit2.Retrofit;

public class SongsApi extends BaseApiImpl {
    public SongsApi(RxAppCompatActivity rxActivity, int requestID, BaseRequest request) {
        super(rxActivity, requestID, request);
    }

    // 这个方法用于返回接口Service
    @Override
    public Observable getObservable(Retrofit retrofit) {
        ApiService service = retrofit.create(ApiService.class);
        // When the stored request is a SongsRequest, getQueryMap first writes its ptime and
        // catecode entries.
        return service.getSongs(request.getQueryMap());
    }

}
