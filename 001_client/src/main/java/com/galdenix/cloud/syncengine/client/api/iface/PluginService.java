/*
 * Binds appstore/check as a GET whose query parameters all come from the given map, returning raw
 * bytes.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface PluginService {

    @GET("appstore/check")
    Observable<ResponseBody> dlCheckPluginFilterBy(@QueryMap Map<String, Object> params);

}
