/*
 * Posts a LogCashierPost to logcashier and emits the raw ResponseBody through an RxJava
 * Observable.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import com.galdenix.cloud.syncengine.client.model.LogCashierPost;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LogCashierService {
    @POST("logcashier")
    Observable<ResponseBody> postLog(@Body LogCashierPost data);
}
