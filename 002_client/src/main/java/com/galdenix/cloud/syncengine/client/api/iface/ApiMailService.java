/*
 * Declares two overloads that POST a MailPost to auth/logindesktop and return the raw body. One
 * also sends an XDEBUG_SESSION_START query parameter; the other sends the body alone.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import com.galdenix.cloud.syncengine.client.model.MailPost;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiMailService {

    @POST("auth/logindesktop")
    Call<ResponseBody> validate(@Body MailPost body, @Query("XDEBUG_SESSION_START") String XDEBUG_SESSION_START);

    @POST("auth/logindesktop")
    Call<ResponseBody> validate(@Body MailPost body);
}
