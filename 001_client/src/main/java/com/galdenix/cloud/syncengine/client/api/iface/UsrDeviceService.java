/*
 * Downloads userdevice with no parameters and returns the raw body in an Observable.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;

public interface UsrDeviceService {
    @GET("userdevice")
    public Observable<ResponseBody> dlUsrDevice();
}
