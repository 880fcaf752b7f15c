/*
 * Declares a Retrofit Call on infousr whose reply is converted into UsrInfoReturn.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import com.galdenix.cloud.syncengine.client.model.UsrInfoReturn;

import retrofit2.Call;
import retrofit2.http.GET;

public interface UsrInfoService {
    @GET("infousr")
    Call<UsrInfoReturn> dlUsrInfo();
}
