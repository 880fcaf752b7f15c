/*
 * Posts a CheckStatusDgPost to dg-checkstatus and emits the raw ResponseBody through an RxJava
 * Observable.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import com.galdenix.cloud.syncengine.client.model.CheckStatusDgPost;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CheckStatusDgService {

    @POST("dg-checkstatus")
    Observable<ResponseBody> post(@Body CheckStatusDgPost data);
}
