/*
 * Retrofit call that fetches sale/singleso, sending the map's entries as query parameters and
 * returning the raw body in an Observable.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface SalesOrderSevice {
    @GET("sale/singleso")
    public Observable<ResponseBody> dlInitialSOFilterBy(@QueryMap Map<String, Object> param);
}
