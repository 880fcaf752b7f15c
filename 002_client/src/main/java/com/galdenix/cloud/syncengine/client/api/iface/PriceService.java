/*
 * Declares RxJava GETs that all target the price endpoint. They differ only in query and result
 * type: no parameters, a lastupdate string, a page number, or an options map. The page-count
 * variant converts its reply to PageCountReturn instead of returning the raw body.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import com.galdenix.cloud.syncengine.client.model.PageCountReturn;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface PriceService {

    @GET("price")
    Observable<ResponseBody> updateLastPrice();
    
    @GET("price")
    Observable<ResponseBody> updateLastPrice(@Query("lastupdate") String lastupdate);

    @GET("price")
    Observable<PageCountReturn> dlInitialPricePageCount(@QueryMap Map<String, Object> options);

    @GET("price")
    Observable<ResponseBody> dlInitialPricePage(@Query("page") int page);

    @GET("price")
    Observable<ResponseBody> dlInitialPriceFilterBy(@QueryMap Map<String, Object> options);
}
