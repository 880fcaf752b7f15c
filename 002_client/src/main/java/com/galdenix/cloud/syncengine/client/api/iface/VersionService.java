/*
 * Declares one RxJava GET on bpcv that returns the raw response body.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;

public interface VersionService {
    @GET("bpcv")
    Observable<ResponseBody> checkVersion();
}
