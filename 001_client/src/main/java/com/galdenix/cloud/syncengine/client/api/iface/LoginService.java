/*
 * Posts a caller-built RequestBody to auth/device/login and returns a Call holding the raw reply.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LoginService {

    @POST("auth/device/login")
    Call<ResponseBody> post(@Body RequestBody data);
}
