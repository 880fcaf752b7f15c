/*
 * Retrofit calls for the pluginbc/init/qtyprice download. One is unfiltered and one sends the
 * map's entries as query parameters, and both return the raw body as an Observable.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface QtyPriceService {
    @GET("pluginbc/init/qtyprice")
    public Observable<ResponseBody> dlQtyPrice();
    
    @GET("pluginbc/init/qtyprice")
    public Observable<ResponseBody> dlQtyPriceFilterBy(@QueryMap Map<String, Object> param);
}
