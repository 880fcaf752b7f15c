/*
 * Declares three RxJava GETs on initialbp that differ only in their query: none, a single
 * lastupdate value, or every entry of a string map sent as its own parameter.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface BpGetService {
    @GET("initialbp")
    Observable<ResponseBody> updateLastBp();

    @GET("initialbp")
    Observable<ResponseBody> updateLastBp(@Query("lastupdate") String lastupdate);

    @GET("initialbp")
    Observable<ResponseBody> updateLastBp(@QueryMap Map<String, String> options);    
}
