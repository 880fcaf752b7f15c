/*
 * Binds a parameterless GET to ping, whose reply the converter decodes into
 * CheckConnectionDGReturn.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import com.galdenix.cloud.syncengine.client.model.CheckConnectionDGReturn;

import retrofit2.Call;
import retrofit2.http.GET;

public interface CheckConnectionDGService {

    @GET("ping")
    Call<CheckConnectionDGReturn> checkConnectionDG();

}
