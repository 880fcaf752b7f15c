/*
 * Binds checklicense two ways with a CheckLicPost body: as an Observable of the full Response, or
 * as a plain Call.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import com.galdenix.cloud.syncengine.client.model.CheckLicPost;
import com.galdenix.cloud.syncengine.client.model.CheckLicReturn;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface License {

    /**
     * Wrapping the result in Response gives subscribers the HTTP status and headers, and non-2xx
     * replies arrive as a Response instead of an error. A null xdebugSessionStart omits the debug
     * query.
     */
    @POST("checklicense")
    Observable<Response<CheckLicReturn>> postCheckLic(
            @Body CheckLicPost data,
            @Query("XDEBUG_SESSION_START") String xdebugSessionStart);

    /**
     * A Call decoded straight into CheckLicReturn, for synchronous execution or enqueueing.
     */
    @POST("checklicense")
    Call<CheckLicReturn> postCheckLic(@Body CheckLicPost data);
}
