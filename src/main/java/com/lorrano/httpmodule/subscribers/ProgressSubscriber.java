/*
 * Observer that links one request to its loading dialog and its result listener. The constructor
 * reads the BaseApi's dialog settings and builds the dialog if it should show. onSubscribe shows
 * the dialog and keeps the Disposable, onNext forwards each item with the request ID, and onError
 * or onComplete dismisses the dialog. The listener and activity are held through SoftReferences,
 * so each use checks for null and skips the step once either is cleared.
 */
package com.lorrano.httpmodule.subscribers;

import android.content.Context;
import android.content.DialogInterface;

import com.lorrano.httpmodule.BaseApi.BaseApi;
import com.lorrano.httpmodule.Exception.ExceptionFactory;
import com.lorrano.httpmodule.listener.ResponseOnNextListener;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.ref.SoftReference;

public class ProgressSubscriber<T> implements Observer<T> {

    //软引用结果回调
    private SoftReference<ResponseOnNextListener> mSubscriberOnNextListener;
    //软引用调用的activity
    private SoftReference<Context> mActivity;
    //    加载框
    private MyProgressDialog pd;

    private BaseApi api;

    //    是否显示进度
    private boolean showProgress = true;

    private Disposable disposable;

    public ProgressSubscriber(BaseApi api, ResponseOnNextListener nextListener) {
        this.api = api;
        mSubscriberOnNextListener = new SoftReference<>(nextListener);
        mActivity = new SoftReference<Context>(api.getRxActivity());
        // Fixes showProgress from the API; the dialog is built only while the activity is
        // reachable, so pd may stay null even when showing is on.
        setShowProgress(api.showProgressDialog());

        if (api.showProgressDialog()) {
            initProgressDialog(api.progressCancelable());
        }
    }

    private void initProgressDialog(boolean cancel) {
        Context context = mActivity.get();
        if (pd == null && context != null) {
            pd = new MyProgressDialog(context);
            pd.setCancelable(cancel);
            if (cancel) {
                // Cancelling disposes the upstream, after which onError or onComplete need not
                // arrive, so the listener gets its own exception here.
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onCancelProgress();
                        if (mSubscriberOnNextListener.get() != null) {
                            mSubscriberOnNextListener.get().onError(new RuntimeException("cancel by yourself"));
                        }
                    }
                });
            }
        }
    }

    private void showProgressDialog() {
        if (isShowProgress()) {
            Context context = mActivity.get();
            if (pd != null && context != null && !pd.isShowing()) {
                pd.show();
            }
        }
    }

    private void dismissProgressDialog() {
        // showProgress is set once from the API in the constructor, so dismissing follows the same
        // setting as showing.
        if (isShowProgress() && pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
        showProgressDialog();
        // Kept so that cancelling the dialog can dispose the request.
        disposable = d;
    }


    @Override
    public void onNext(T t) {
        // Items are dropped once the listener has been cleared.
        if (mSubscriberOnNextListener.get() != null)
            mSubscriberOnNextListener.get().onNext(t,api.getRequestID());
    }

    /**
     * 建议重载此方法，用于内存释放等
     *
     * @param e
     */
    @Override
    public void onError(Throwable e) {
        // errorDo only formats a message when both the activity and the listener are still
        // reachable; the dialog is then closed and the listener gets the original throwable.
        errorDo(e);
        dismissProgressDialog();
        if (mSubscriberOnNextListener.get() != null) {
            mSubscriberOnNextListener.get().onError(e);
        }
    }

    /**
     * 可重载或定义自己想要的处理
     */
    @Override
    public void onComplete() {
        dismissProgressDialog();
    }

    private void errorDo(Throwable e) {
        Context context = mActivity.get();
        if (context == null) return;
        ResponseOnNextListener httpOnNextListener = mSubscriberOnNextListener.get();
        if (httpOnNextListener != null){
            ExceptionFactory.parseException(context,e);
        }
    }


    /**
     * Does nothing before onSubscribe has stored the Disposable.
     */
    public void onCancelProgress() {
        if (disposable != null) {
            disposable.dispose();
        }
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }


}
