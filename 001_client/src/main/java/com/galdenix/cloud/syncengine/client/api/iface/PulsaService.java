/*
 * Retrofit call that posts a payPulsaPost as the body to topup and returns the raw response in an
 * Observable.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import com.galdenix.cloud.syncengine.client.model.payPulsaPost;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PulsaService {
    @POST("topup")
    public Observable<ResponseBody> post(@Body payPulsaPost body);
}
