/*
 * Base response body holding the server's code and message as strings.
 */
package com.lorrano.httpmodule.entity;

import java.io.Serializable;

/**
 * @description：网络请求返回基类
 */
public class BaseResult implements Serializable
{
    public String code;
    public String msg;
}
