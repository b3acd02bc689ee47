package com.lorrano.httpmodule.listener;

/**
 * @description：响应成功传递事件
 */
public interface ResponseOnNextListener<T> {

    /**
     * 响应成功返回指定实体
     *
     * @param t            响应数据实体
     * @param requestID
     */
    void onNext(T t, int requestID);

    /**
     * Also receives a RuntimeException when the user cancels the progress dialog.
     */
    void onError(Throwable e);
}
