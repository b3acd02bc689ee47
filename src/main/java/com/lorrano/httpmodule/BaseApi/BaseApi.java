/*
 * Describes one network call for HttpManager: it builds the Observable from a Retrofit and
 * supplies the activity, request ID and loading dialog settings.
 */
package com.lorrano.httpmodule.BaseApi;

import android.support.v7.app.AppCompatActivity;

import io.reactivex.Observable;

import retrofit2.Retrofit;

public interface BaseApi {

    Observable getObservable(Retrofit retrofit);

    /**
     * 获取rxActivity 用于loading窗口的绑定
     */
    AppCompatActivity getRxActivity();

    /**
     * 网络请求的requestID
     */
    int getRequestID();

    /**
     * 是否需要显示进度条
     */
    boolean showProgressDialog();

    /**
     * 进度条是否可以取消
     */
    boolean progressCancelable();

}
