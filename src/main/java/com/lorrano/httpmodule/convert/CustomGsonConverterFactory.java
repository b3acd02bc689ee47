/*
 * Hands Retrofit's response-body conversion to a GsonConverterFactory made once per instance, so
 * Gson parses each response into the type the call declares. Only responseBodyConverter is
 * overridden, so this factory offers no request-body converter.
 */
package com.lorrano.httpmodule.convert;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * @description：用 Gson 把响应的 JSON 转成接口声明的类型
 */
public class CustomGsonConverterFactory extends Converter.Factory {
    private final GsonConverterFactory gsonFactory = GsonConverterFactory.create();

    public static CustomGsonConverterFactory create() {
        return new CustomGsonConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return gsonFactory.responseBodyConverter(type, annotations, retrofit);
    }
}
