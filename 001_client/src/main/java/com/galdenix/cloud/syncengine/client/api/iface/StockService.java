/*
 * Retrofit calls against the stock and stock/init resources. The three updateLastStock overloads
 * hit the same GET stock endpoint. They differ only in how query parameters are given: one
 * lastupdate value, a string map, or four named filters, any of which Retrofit drops when null.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import com.galdenix.cloud.syncengine.client.model.PageCountReturn;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface StockService {

    @GET("stock")
    Observable<ResponseBody> updateLastStock(@Query("lastupdate") String string);

    @GET("stock")
    Observable<ResponseBody> updateLastStock(@QueryMap Map<String, String> params);

    @GET("stock")
    Observable<ResponseBody> updateLastStock(@Query("whcode") String whcode, @Query("barcode") String barcode, @Query("itemcode") String itemcode, @Query("itemname") String itemname);

    /**
     * Uses the same GET stock endpoint, but the reply is converted to PageCountReturn instead of
     * being left as raw bytes.
     */
    @GET("stock")
    public Observable<PageCountReturn> dlInitialStockPageCount(@QueryMap Map<String, Object> param);

    @GET("stock")
    public Observable<ResponseBody> dlInitialStockPage(@Query("page") int pageNo);

    @GET("stock/init")
    public Observable<ResponseBody> dlInitialStockFilterBy(@QueryMap Map<String, Object> param);
}
