/*
 * Binds master/masterchg as a GET whose query parameters all come from the supplied map, returning
 * the raw body.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface MasterChangeService {
    @GET("master/masterchg")
    Observable<ResponseBody> dlMasterChange(@QueryMap Map<String, Object> params);
}
