/*
 * Sends device monitor updates by PUT to auth/device/monitor, and fetches cashier monitor data by
 * GET.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import com.galdenix.cloud.syncengine.client.model.MonitCashierPost;
import com.galdenix.cloud.syncengine.client.model.MonitCashierReturn;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;

public interface MonitCashierService {

     /**
      * Both PUT methods send the same body to the same path. This one returns an Observable of raw
      * bytes, while postMonitCashier returns a Call decoded into MonitCashierReturn.
      */
     @PUT("auth/device/monitor")
     Observable<ResponseBody> postMonit(@Body MonitCashierPost cashierPost);

     @PUT("auth/device/monitor")
     Call<MonitCashierReturn> postMonitCashier(@Body MonitCashierPost cashierPost);

     /**
      * Takes no parameters, so the request carries only what the Retrofit instance adds. The
      * caller reads the raw ResponseBody.
      */
     @GET("master/cashier/monitor")
     Call<ResponseBody> getDataCashier();
}
