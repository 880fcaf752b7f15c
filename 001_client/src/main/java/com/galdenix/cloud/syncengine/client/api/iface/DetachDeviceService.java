/*
 * Binds auth/device/detach twice with the same RequestBody. One binding is an Observable decoded
 * into DetachReturn; the other is a Call that exposes the raw ResponseBody.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import com.galdenix.cloud.syncengine.client.model.DetachReturn;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface DetachDeviceService {
    @POST("auth/device/detach")
        Observable<DetachReturn> detachLic(@Body RequestBody data);
    @POST("auth/device/detach")
    Call<ResponseBody> detachLicRB(@Body RequestBody data);
}
