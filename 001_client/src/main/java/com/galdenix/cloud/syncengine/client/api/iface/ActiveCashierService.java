/*
 * Declares a Retrofit binding that POSTs an ActiveCashierPost to the activatecashier path and
 * returns an unexecuted Call whose body is converted into ActiveCashierReturn.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import com.galdenix.cloud.syncengine.client.model.ActiveCashierPost;
import com.galdenix.cloud.syncengine.client.model.ActiveCashierReturn;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ActiveCashierService {
    @POST("activatecashier")
    Call<ActiveCashierReturn> postCashier(@Body ActiveCashierPost cashierPost);
}
