/*
 * Retrofit interface for four calls under pluginbc/midtrans/ that return RxJava Observables, so a
 * request is sent when the Observable is subscribed. Unlike the other services here, they set no
 * Client or Authorization header. Status, cancel and refund name the transaction through the id
 * query parameter, and refund also sends a converted body.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import com.galdenix.cloud.syncengine.client.api.converter.MidtransChargeReq;
import com.galdenix.cloud.syncengine.client.api.converter.MidtransRefundReq;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MidtransService {
    
    @POST("pluginbc/midtrans/create")
    Observable<ResponseBody> midtransCharge(@Body MidtransChargeReq midtransChargeReq);
    
    @GET("pluginbc/midtrans/check")
    Observable<ResponseBody> midtransStatus(@Query("id") String transactionId);
    
    @POST("pluginbc/midtrans/cancel")
    Observable<ResponseBody> midtransCancel(@Query("id") String transactionId);
    
    @POST("pluginbc/midtrans/refund")
    Observable<ResponseBody> midtransRefund(@Query("id") String transactionId, @Body MidtransRefundReq midtransRefundReq);
}
