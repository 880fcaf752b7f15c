/*
 * Posts a caller-built RequestBody to auth/device/creds and returns a Call carrying the raw reply.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CredsService {

    @POST("auth/device/creds")
    Call<ResponseBody> postCreds (@Body RequestBody data);
}
