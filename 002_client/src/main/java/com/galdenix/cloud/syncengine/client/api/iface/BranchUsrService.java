/*
 * Declares one RxJava GET on branchusr that passes the given id as the branch_id query parameter.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface BranchUsrService {
    @GET("branchusr")
    Observable<ResponseBody> getCabangUser(@Query("branch_id") String branch_id);
}
