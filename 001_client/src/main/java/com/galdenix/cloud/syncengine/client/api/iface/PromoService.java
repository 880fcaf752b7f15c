/*
 * Retrofit declarations for downloading promo, multi-promo and deal-type data. Each resource has a
 * plain call and a FilterBy variant that sends the map's entries as query parameters. Every result
 * is the raw ResponseBody in an RxJava Observable, which the caller parses.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface PromoService {
    @GET("promo/promo/beepos")
    public Observable<ResponseBody> dlInitialPromo();

    @GET("promo/promo/beepos")
    public Observable<ResponseBody> dlInitialPromoFilterBy(@QueryMap Map<String, Object> param);
    
    @GET("promomulti")
    public Observable<ResponseBody> dlInitialPromoMulti();

    @GET("promomulti")
    public Observable<ResponseBody> dlInitialPromoMultiFilterBy(@QueryMap Map<String, Object> param);

    @GET("dealtype")
    public Observable<ResponseBody> dlDealType();

    @GET("dealtype")
    public Observable<ResponseBody> dlDealTypeFilterBy(@QueryMap Map<String, Object> param);
}
