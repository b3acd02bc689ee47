/*
 * Retrofit interface with three endpoints that all target the base URL itself through "." and take
 * parameters only as a query map; each returns an Observable emitting the response as the declared
 * list entity.
 */
package net.briveria.fairytales.http;

import io.reactivex.Observable;

import java.util.Map;

import net.briveria.fairytales.entity.MusicInfoList;
import net.briveria.fairytales.entity.TabItemList;
import net.briveria.fairytales.entity.TitleItemList;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface ApiService  {

    @GET(".")
    Observable<TabItemList> getTabs(@QueryMap Map<String, String> map);

    @POST(".")
    Observable<MusicInfoList> getSongs(@QueryMap Map<String, String> map);

    @GET(".")
    Observable<TitleItemList> getAllStorys(@QueryMap Map<String, String> map);
}
