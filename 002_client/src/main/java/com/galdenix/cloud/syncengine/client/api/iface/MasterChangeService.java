/*
 * Declares one RxJava GET on masterchange whose options map is expanded into query parameters, one
 * per entry.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface MasterChangeService {
    
    @GET("masterchange")
    Observable<ResponseBody> dlMasterChange(@QueryMap Map<String, Object> options);

}
