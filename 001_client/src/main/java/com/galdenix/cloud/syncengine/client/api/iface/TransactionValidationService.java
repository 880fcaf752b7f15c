/*
 * Retrofit checks of transactions and master records. Each returns a Call, which runs with execute
 * or enqueue. Single checks send a query map by GET. The sale and SO bulk checks POST a map of
 * string lists to the same paths and get TransactionValidationBulkReturn back.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import com.galdenix.cloud.syncengine.client.model.CheckBpReturn;
import com.galdenix.cloud.syncengine.client.model.TransactionValidationBulkReturn;
import com.galdenix.cloud.syncengine.client.model.TransactionValidationReturn;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface TransactionValidationService {
    @GET("sale/salecheck")
    Call<TransactionValidationReturn> dovalidatesaleby(@QueryMap Map<String, Object> map);

    @POST("sale/salecheck")
    Call<TransactionValidationBulkReturn> doValidateSaleBulk(@Body Map<String, List<String>> map);

    @GET("sale/socheck")
    Call<TransactionValidationReturn> dovalidatesoby(@QueryMap Map<String, Object> map);

    @POST("sale/socheck")
    Call<TransactionValidationBulkReturn> doValidateSOBulk(@Body Map<String, List<String>> map);
    
    @GET("stock/sreqcheck")
    Call<TransactionValidationReturn> dovalidatesreqby(@QueryMap Map<String, Object> map);
    
    /**
     * The business-partner check and the srep check below both decode into CheckBpReturn.
     */
    @GET("bp/bpcheck")
    Call<CheckBpReturn> dovalidatebpby(@QueryMap Map<String, Object> map);
    
    @GET("master/srepcheck")
    Call<CheckBpReturn> dovalidatesrepby(@QueryMap Map<String, Object> map);
}
