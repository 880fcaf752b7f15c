/*
 * Exposes RxJava Observables that post a caller-built approval request body and cancel an approval
 * by id, both returning raw bytes.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ApprovalService {
    @POST("approval/request")
    Observable<ResponseBody> doRequest(@Body RequestBody request);

    /**
     * The id fills the {approval_id} path segment, and Retrofit rejects a null path value.
     */
    @POST("approval/cancel/{approval_id}")
    Observable<ResponseBody> doCancel(@Path("approval_id") String approvalId);
}
