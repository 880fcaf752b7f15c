/*
 * Retrofit calls for a filtered master/initial download and two bulk posts to
 * master/srep/createbulk, which differ in their body and result types.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import com.galdenix.cloud.syncengine.client.model.CheckSrepReturn;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface SrepService {
    @GET("master/initial")
    public Observable<ResponseBody> dlInitialSrepFilterBy(@QueryMap Map<String, Object> param);

    @POST("master/srep/createbulk")
    Observable<ResponseBody> doSyncResBody(@Body RequestBody body);
    
    /**
     * Sends a String body with an XDEBUG_SESSION_START query value, and the configured converter
     * turns the reply into CheckSrepReturn.
     */
    @POST("master/srep/createbulk")
    Observable<CheckSrepReturn> doSync(@Body String body, @Query("XDEBUG_SESSION_START") String param);
}
