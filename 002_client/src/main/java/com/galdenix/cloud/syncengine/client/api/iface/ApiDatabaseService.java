/*
 * Declares a Retrofit call that POSTs a DatabasePost body to auth/apikeydesktop and returns the
 * raw response body.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import com.galdenix.cloud.syncengine.client.model.DatabasePost;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiDatabaseService {

    @POST("auth/apikeydesktop")
    Call<ResponseBody> validate(@Body DatabasePost body);
}
