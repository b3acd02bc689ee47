/*
 * Base request whose getQueryMap merges a fixed version and app name, plus a and c, into queryMap.
 */
package com.lorrano.httpmodule.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BaseRequest implements Serializable
{
    /**
     * 应用版本
     **/
    static String VERSION = "0.9";
    /**
     * 应用名称
     **/
    static String APP_NAME = "box_iphone";

    /**
     * 动作
     */
    public String a;

    /**
     *  控制器
     */
    public String c;

    protected Map<String,String> queryMap = new HashMap<String, String>();

    public Map<String,String> getQueryMap()
    {
        // Repeated calls refresh these keys in the same map, and a null a or c is put as a null
        // value.
        queryMap.put("ver",VERSION);
        queryMap.put("appname",APP_NAME);
        queryMap.put("a",a);
        queryMap.put("c",c);
        return queryMap;
    }
}
