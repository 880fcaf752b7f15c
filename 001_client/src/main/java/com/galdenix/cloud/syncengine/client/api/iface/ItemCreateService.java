/*
 * Retrofit interface with one POST to item/create carrying the caller's Authorization value, a
 * fixed Client: Desktop header and an ItemCreatePost converted into the request body; the returned
 * Call sends nothing until executed or enqueued.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import com.galdenix.cloud.syncengine.client.model.registration.ItemCreatePost;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ItemCreateService {

    @Headers({"Client: Desktop"})
    @POST("item/create")
    Call<ResponseBody> create(@Header("Authorization") String authorization, @Body ItemCreatePost itemCreatePost);
}
