/*
 * Binds the master/initial GET, turning each map entry into a query parameter and emitting the raw
 * reply through an Observable.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface InitialService {

    @GET("master/initial")
    Observable<ResponseBody> dlInitialFilterBy(@QueryMap Map<String, Object> params);
}
