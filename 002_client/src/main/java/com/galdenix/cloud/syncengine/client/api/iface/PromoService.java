/*
 * Declares RxJava GETs for three resources: dealtype, promo and promomulti. Each has a bare
 * request and a filtered one whose options map is expanded into query parameters. Replies come
 * back as raw response bodies.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface PromoService {

    //getpromoDeal
    @GET("dealtype")
    Observable<ResponseBody> dlDealType();
    @GET("dealtype")
    Observable<ResponseBody> dlDealTypeFilterBy(@QueryMap Map<String, Object> options);
    //getpromo
    @GET("promo")
    Observable<ResponseBody> dlInitialPromo();
    @GET("promo")
    Observable<ResponseBody> dlInitialPromoFilterBy(@QueryMap Map<String, Object> options);
    //getpromoMult
    @GET("promomulti")
    Observable<ResponseBody> dlInitialPromoMulti();
    @GET("promomulti")
    Observable<ResponseBody> dlInitialPromoMultiFilterBy(@QueryMap Map<String, Object> options);
}
