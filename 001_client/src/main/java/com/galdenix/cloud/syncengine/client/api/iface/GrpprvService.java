/*
 * Binds the master/init/grpprv GET, sending every entry of the supplied map as a query parameter
 * and returning raw bytes.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface GrpprvService {

    @GET("master/init/grpprv")
    Observable<ResponseBody> dlInitialGrpprvFilterBy(@QueryMap Map<String, Object> params);
}
