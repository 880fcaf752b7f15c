/*
 * Binds one Retrofit POST to auth/choosedb/device that sends a DatabasePost body and hands the
 * reply back as a raw ResponseBody.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import com.galdenix.cloud.syncengine.client.model.DatabasePost;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiDatabaseService {

    @POST("auth/choosedb/device")
    Call<ResponseBody> validate(@Body DatabasePost data);
}
