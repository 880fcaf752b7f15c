/*
 * Binds two Retrofit overloads of the same POST to prov/login/device, each sending a MailPost and
 * returning the raw ResponseBody.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import com.galdenix.cloud.syncengine.client.model.MailPost;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiMailService {

    @POST("prov/login/device")
    Call<ResponseBody> validate(@Body MailPost data);

    /**
     * Adds an XDEBUG_SESSION_START query parameter; Retrofit leaves out a null query value, so
     * passing null gives the same request as the first overload.
     */
    @POST("prov/login/device")
    Call<ResponseBody> validate(@Body MailPost data, @Query("XDEBUG_SESSION_START") String xdebugSessionStart);

}
