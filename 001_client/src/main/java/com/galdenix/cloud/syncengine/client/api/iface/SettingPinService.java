/*
 * Retrofit interface with one POST to setting/setpin that sends the caller's Authorization value,
 * the fixed Client: Desktop header and a SetPinPost body, and returns a lazy Call of raw
 * ResponseBody.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import com.galdenix.cloud.syncengine.client.model.registration.SetPinPost;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface SettingPinService {

	@Headers({"Client: Desktop"})
	@POST("setting/setpin")
	Call<ResponseBody> setPin(@Header("Authorization") String authorization, @Body SetPinPost setPinPost);
	
}
