/*
 * Posts a UsrPassPost to setting/changepassword and has the converter turn the reply into
 * CheckUsrReturn.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import com.galdenix.cloud.syncengine.client.model.CheckUsrReturn;
import com.galdenix.cloud.syncengine.client.model.UsrPassPost;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface UsrService {
    @POST("setting/changepassword")
    public Observable<CheckUsrReturn> changeUsrPass(@Body UsrPassPost body);
}
