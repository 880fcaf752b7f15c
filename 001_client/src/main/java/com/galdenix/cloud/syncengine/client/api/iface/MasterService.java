/*
 * Retrofit interface for three GET lookups under master/, each sending Client: Desktop plus the
 * caller's Authorization value and returning a raw ResponseBody for the caller to parse; only
 * accountsByItemType adds a query parameter, itemtype_code.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface MasterService {

    @Headers({"Client: Desktop"})
    @GET("master/getaccbyitemtype")
    Call<ResponseBody> accountsByItemType(@Header("Authorization") String authorization, @Query("itemtype_code") String itemTypeCode);

    @Headers({"Client: Desktop"})
    @GET("master/tax-cmb")
    Call<ResponseBody> taxes(@Header("Authorization") String authorization);

    @Headers({"Client: Desktop"})
    @GET("master/pricelvl-cmb")
    Call<ResponseBody> priceLevels(@Header("Authorization") String authorization);
}
