/*
 * Binds the setting/logreset GET, sending every map entry as a query parameter and returning raw
 * bytes as an Observable.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface LogResetService{

    @GET("setting/logreset")
    Observable<ResponseBody> getLogReset(@QueryMap Map<String, Object> params);
}
