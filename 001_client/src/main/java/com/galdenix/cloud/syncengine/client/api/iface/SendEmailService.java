/*
 * Posts a SendEmailPost to setting/sendemail and sends the second argument as the
 * XDEBUG_SESSION_START query parameter; Retrofit leaves that parameter out when it is null.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import com.galdenix.cloud.syncengine.client.model.SendEmailPost;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SendEmailService {
    @POST("setting/sendemail")
    public Observable<ResponseBody> doSend(@Body SendEmailPost body, @Query("XDEBUG_SESSION_START") String param);
}
