/*
 * Retrofit interface for the sign-up flow: six calls under prov/, each tagged Client: Desktop and
 * returning a lazy Call of raw ResponseBody that runs only on execute or enqueue. sendOtp and
 * confirmOtp take just a converted body and no Authorization header. businessTypes, regencies,
 * signUp and statusDb all require the caller's Authorization value.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import com.galdenix.cloud.syncengine.client.model.registration.ConfirmOtpPost;
import com.galdenix.cloud.syncengine.client.model.registration.SendOtpPost;
import com.galdenix.cloud.syncengine.client.model.registration.StatusDbPost;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;

public interface RegistrationService {
	
	@Headers({"Client: Desktop"})
	@POST("prov/sendotp")
	Call<ResponseBody> sendOtp(@Body SendOtpPost sendOtpPost);
	
	@Headers({"Client: Desktop"})
	@POST("prov/confirmotp")
	Call<ResponseBody> confirmOtp(@Body ConfirmOtpPost confirmOtpPost);
	
	@Headers({"Client: Desktop"})
	@GET("prov/business")
	Call<ResponseBody> businessTypes(@Header("Authorization") String authorization);
	
	@Headers({"Client: Desktop"})
	@GET("prov/regency")
	Call<ResponseBody> regencies(@Header("Authorization") String authorization);
	
	/**
	 * Multipart form: each map key becomes a part name, and its RequestBody supplies that part's
	 * content and media type, so text fields and files travel in one request.
	 */
	@Headers({"Client: Desktop"})
	@Multipart
	@POST("prov/signup")
	Call<ResponseBody> signUp(@Header("Authorization") String authorization, @PartMap Map<String, RequestBody> partSignUp);
	
	@Headers({"Client: Desktop"})
	@POST("prov/statusdb")
	Call<ResponseBody> statusDb(@Header("Authorization") String authorization, @Body StatusDbPost statusDbPost);
	
}
