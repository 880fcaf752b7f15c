/*
 * Posts a LicPost to activatedevice and emits the converted LicReturn through an RxJava
 * Observable.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import com.galdenix.cloud.syncengine.client.model.LicPost;
import com.galdenix.cloud.syncengine.client.model.LicReturn;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LicenceService {
    @POST("activatedevice")
    Observable<LicReturn> postLic(@Body LicPost licReq);
}
