/*
 * Posts a RefreshTokenPost to auth/refreshtoken and returns a Retrofit Call rather than an
 * Observable, so the caller runs it with execute or enqueue.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import com.galdenix.cloud.syncengine.client.model.RefreshTokenPost;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface RefreshTokenService {
    @POST("auth/refreshtoken")
    Call<ResponseBody> post(@Body RefreshTokenPost body);
}
