/*
 * Fetches invoice/getlogo with map-supplied query parameters, exposing the raw bytes through an
 * Observable.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface LogoService {

    @GET("invoice/getlogo")
    Observable<ResponseBody> getLogo(@QueryMap Map<String, Object> params);
}
