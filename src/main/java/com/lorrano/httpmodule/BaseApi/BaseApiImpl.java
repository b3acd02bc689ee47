/*
 * Holds the per-call settings that ProgressSubscriber reads when a request starts, and leaves
 * subclasses to build the Observable from the Retrofit that HttpManager passes in. The activity is
 * kept behind a SoftReference, so getRxActivity may return null once that reference is cleared.
 */
package com.lorrano.httpmodule.BaseApi;

import com.lorrano.httpmodule.activity.RxAppCompatActivity;
import com.lorrano.httpmodule.entity.BaseRequest;

import io.reactivex.Observable;

import java.lang.ref.SoftReference;

import retrofit2.Retrofit;

public abstract class BaseApiImpl implements BaseApi {

    // 用SoftReference持有activity
    private SoftReference<RxAppCompatActivity> rxActivity;


    // 请求ID
    private int requestID;
    // 是否显示加载框
    private boolean showProgressDialog = true;
    // 是否可以取消加载框
    private boolean cancelable = true;

    /**
     * Request parameters for the subclass's getObservable; this stays null when the one-argument
     * constructor is used.
     */
    protected BaseRequest request;

    /**
     * Leaves requestID at 0 and request null, and the dialog is shown and cancelable by default.
     */
    public BaseApiImpl(RxAppCompatActivity rxActivity) {
        this.rxActivity = new SoftReference<>(rxActivity);
    }

    public BaseApiImpl(RxAppCompatActivity rxActivity, int requestID, BaseRequest request) {
        this.rxActivity = new SoftReference<>(rxActivity);
        this.requestID = requestID;
        this.request = request;
    }

    @Override
    public RxAppCompatActivity getRxActivity() {
        return rxActivity.get();
    }

    @Override
    public int getRequestID() {
        return requestID;
    }

    public void setRequestID(int requestID) {
        this.requestID = requestID;
    }

    @Override
    public boolean showProgressDialog() {
        return showProgressDialog;
    }

    public void setShowProgressDialog(boolean showProgressDialog) {
        this.showProgressDialog = showProgressDialog;
    }

    @Override
    public boolean progressCancelable() {
        return cancelable;
    }

    public void setProgressCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }


    @Override
    public abstract Observable getObservable(Retrofit retrofit);


}
