/*
 * Binds the master/init/channel GET twice, once with and once without a query-parameter map, each
 * returning the raw body as an Observable.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface ChannelService {
    @GET("master/init/channel")
    Observable<ResponseBody> dlChannelFilterBy(@QueryMap Map<String, Object> params);
    @GET("master/init/channel")
    Observable<ResponseBody> dlChannel();
}
