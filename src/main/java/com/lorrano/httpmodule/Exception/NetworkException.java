/*
 * Checked exception for an error the server reports, holding its code and message;
 * ExceptionFactory shows that message in place of a generic network hint.
 */
package com.lorrano.httpmodule.Exception;

/**
 * @description：服务器返回的错误
 */
public class NetworkException extends Exception {
    private int netWorkErrCode;
    private String netWorkErrMsg;

    public NetworkException(int netWorkErrCode, String netWorkErrMsg, Throwable cause) {
        super(cause);
        this.netWorkErrCode = netWorkErrCode;
        this.netWorkErrMsg = netWorkErrMsg;
    }

    public int getNetWorkErrCode() {
        return netWorkErrCode;
    }

    public String getNetWorkErrMsg() {
        return netWorkErrMsg;
    }
}
