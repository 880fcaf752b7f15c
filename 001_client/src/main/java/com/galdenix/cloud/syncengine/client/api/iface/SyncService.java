/*
 * Posts a RequestBody built by the caller to syncpool/sync and returns the raw response in an
 * Observable.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SyncService {
    @POST("syncpool/sync")
    Observable<ResponseBody> doSync(@Body RequestBody body);
}
