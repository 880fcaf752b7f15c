/*
 * Posts a PayTagihanPost to paytagihan and emits the raw ResponseBody through an RxJava
 * Observable.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import com.galdenix.cloud.syncengine.client.model.PayTagihanPost;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PayTagihanService {
    @POST("paytagihan")
    Observable<ResponseBody> post(@Body PayTagihanPost data);
}
