/*
 * Unchecked exception for encryption, signing or conversion failures; the code and message are
 * held in their own fields, and ExceptionFactory displays that message.
 */
package com.lorrano.httpmodule.Exception;

/**
 * @description：加密签名 数据转换异常
 */
public class EncryptionAndSignException extends RuntimeException {
    private int errCode;
    private String EncryptionSignErrMsg;

    public EncryptionAndSignException(int errCode, String errMsg, Throwable cause) {
        super(cause);
        this.errCode = errCode;
        this.EncryptionSignErrMsg = errMsg;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getEncryptionSignErrMsg() {
        return EncryptionSignErrMsg;
    }
}
