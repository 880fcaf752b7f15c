/*
 * Posts a JSON String to logtransdevice and returns the reply as raw bytes. A null debug query
 * value is omitted from the URL.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LogService {
    @POST("logtransdevice")
    Observable<ResponseBody>  doSync(@Body String json, @Query("XDEBUG_SESSION_START") String xdebugSessionStart);
}
