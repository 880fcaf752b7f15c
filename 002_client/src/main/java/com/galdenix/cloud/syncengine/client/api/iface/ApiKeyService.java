/*
 * Declares one RxJava endpoint that POSTs a plain string to echo and converts the reply into
 * BaseBooleanResult.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import com.galdenix.cloud.syncengine.client.model.BaseBooleanResult;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiKeyService {
    @POST("echo")
    Observable<BaseBooleanResult> validateKey(@Body String body, @Query("XDEBUG_SESSION_START") String XDEBUG_SESSION_START);
}
