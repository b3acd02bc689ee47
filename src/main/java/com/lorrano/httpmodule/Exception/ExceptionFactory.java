/*
 * Turns a request failure into a user-facing message by checking its type and handing the text to
 * showToast.
 */
package com.lorrano.httpmodule.Exception;

import android.content.Context;

import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import retrofit2.HttpException;

/**
 * @description：异常处理的类 将异常转换为提示字符
 */
public class ExceptionFactory {

    /**
     * Each known type maps to one message: timeouts get the retry hint, and connect and
     * unknown-host failures share the network-status hint. Anything unmatched, including null,
     * gets the generic message.
     */
    public static void parseException(Context context ,Throwable exception) {
        if (exception instanceof NetworkException) {
            showToast(context, ((NetworkException) exception).getNetWorkErrMsg());
        } else if (exception instanceof TimeoutException || exception instanceof SocketTimeoutException) {
            showToast(context, "网络请求超时，请稍后重试");
        } else if (exception instanceof ConnectException) {
            showToast(context, "网络连接异常，请查看网络状态是否正常");
        } else if (exception instanceof HttpException) {
            showToast(context, "服务器返回异常");
        } else if (exception instanceof UnknownHostException) {
            showToast(context, "网络连接异常，请查看网络状态是否正常");
        } else if (exception instanceof EncryptionAndSignException) {
            showToast(context, ((EncryptionAndSignException) exception).getEncryptionSignErrMsg());
        } else if (exception instanceof JsonParseException) {
            // Uses the parser's own localized message, which may be null.
            showToast(context, exception.getLocalizedMessage());
        } else {
            showToast(context,"发生未知错误，请稍后重试");
        }
    }

    // 目前不显示提示
    private static void showToast(Context context, String msg) {
    }
}
