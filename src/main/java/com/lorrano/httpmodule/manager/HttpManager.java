/*
 * Runs a BaseApi call. It builds a Retrofit with a custom Gson converter and the RxJava2 adapter,
 * and asks the BaseApi for its Observable. Work is moved to an io thread with results delivered on
 * the Android main thread, and a ProgressSubscriber is subscribed to drive the loading dialog and
 * the listener. getInstance returns a shared, lazily created instance, while getNewOne returns a
 * separate one.
 */
package com.lorrano.httpmodule.manager;

import com.lorrano.httpmodule.BaseApi.BaseApi;
import com.lorrano.httpmodule.convert.CustomGsonConverterFactory;
import com.lorrano.httpmodule.listener.ResponseOnNextListener;
import com.lorrano.httpmodule.subscribers.ProgressSubscriber;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * @description：网络请求注册管理器
 */
public class HttpManager {
    private static HttpManager instance = null;

    /**
     * Every request path resolves against this base, and Retrofit requires it to end with a slash.
     * The system property fairytales.baseUrl, when set, points it at another server.
     */
    String baseUrl = System.getProperty("fairytales.baseUrl", "http://api.service.example/");

    private HttpManager() {
    }



    /**
     * Builds a fresh Retrofit on every call, so a change to baseUrl applies to the next request.
     */
    public void getHttpResult(BaseApi baseApi, ResponseOnNextListener nextListener) {
        httpDeal(getRetrofit(), baseApi, nextListener);
    }

    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new HttpManager();
        }
    }

    /**
     * The unlocked null check skips locking once the instance exists; syncInit checks again under
     * the lock, so only one instance is created.
     */
    public static HttpManager getInstance() {
        if (instance == null) {
            syncInit();
        }
        return instance;
    }

    // 获取一个新对象
    public static HttpManager getNewOne() {
        return new HttpManager();
    }

    public void httpDeal(Retrofit retrofit, BaseApi baseApi, ResponseOnNextListener nextListener) {
        Observable observable = baseApi.getObservable(retrofit)
                /*设置subscribe时处理io线程*/
                .subscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                /*unsubscribe时也为io线程*/
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        // Without a listener nothing subscribes, so no request is sent.
        if (nextListener != null) {
            observable.subscribe(new ProgressSubscriber(baseApi, nextListener));
        }

    }


    public Retrofit getRetrofit() {

        return new Retrofit.Builder().client(OkHttpManager.getBuilder().build())
                .addConverterFactory(CustomGsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl).build();
    }

}
