package com.lorrano.httpmodule.manager;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * @description：OkHttpClient 的配置
 */
public class OkHttpManager {

    /**
     * A new builder on every call, with the module's time-outs set.
     */
    public static OkHttpClient.Builder getBuilder() {
        return new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS);
    }
}
