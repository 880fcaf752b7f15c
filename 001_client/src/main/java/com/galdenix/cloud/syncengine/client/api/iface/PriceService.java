/*
 * Binds item/init/price five ways for price downloads, all as RxJava Observables.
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

    /**
     * Sends no query at all.
     */
    @GET("item/init/price")
    Observable<ResponseBody> updateLastPrice();
    /**
     * A null lastUpdateStr drops the lastupdate parameter, which makes this call equivalent to the
     * parameterless overload.
     */
    @GET("item/init/price")
    Observable<ResponseBody> updateLastPrice(@Query("lastupdate") String lastUpdateStr);
    /**
     * The converter decodes the reply into PageCountReturn. The map supplies every query
     * parameter, and a null key or value is rejected.
     */
    @GET("item/init/price")
    Observable<PageCountReturn> dlInitialPricePageCount(@QueryMap Map<String, Object> params);
    /**
     * Sends only page. Because an int cannot be null, the parameter is always present.
     */
    @GET("item/init/price")
    Observable<ResponseBody> dlInitialPricePage(@Query("page") int page);
    @GET("item/init/price")
    Observable<ResponseBody> dlInitialPriceFilterBy(@QueryMap Map<String, Object> params);


}
