/*
 * Wraps four gopay endpoints as Observables of raw bodies. The charge call posts a String body,
 * and the status and cancel calls pass the id as a query parameter.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface GopayService {
    @POST("gopaycharge")
    Observable<ResponseBody> gopaycharge(@Body String body);

    @GET("gopaystatus")
    Observable<ResponseBody> gopaystatus(@Query("id") String id);

    @GET("gopaycancel")
    Observable<ResponseBody> gopaycancel(@Query("id") String id);

    /**
     * Refund combines both styles: the id goes in the query and the String body is written by the
     * registered converter.
     */
    @POST("gopayrefund")
    Observable<ResponseBody> gopayrefund(@Query("id") String id, @Body String body);
}
