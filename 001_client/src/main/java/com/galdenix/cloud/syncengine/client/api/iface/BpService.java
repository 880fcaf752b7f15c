/*
 * Declares Retrofit endpoints for business-partner data: a bulk upload of a raw RequestBody, a
 * JSON-string upload decoded into BpClientReturn, and a family of GET downloads. Each download
 * path (bp/init, initialbpcont, bpbptype, bpaddr, bpaccount) is bound four ways: with no query,
 * with a parameter map decoded into PageCountReturn, with a single page number, and with a
 * parameter map returning raw bytes. Observable methods need an RxJava call adapter registered on
 * the Retrofit instance. doSyncBp instead returns a Call that the caller executes.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import com.galdenix.cloud.syncengine.client.model.BpClientReturn;
import com.galdenix.cloud.syncengine.client.model.PageCountReturn;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface BpService {
    @POST("bp/cust/createbulk")
    Observable<ResponseBody> doSync(@Body RequestBody data);

    /**
     * How the String body is written depends on the converter registered on the Retrofit instance.
     * A null xdebugSessionStart leaves the debug query parameter out.
     */
    @POST("bpclient")
    Call<BpClientReturn> doSyncBp(@Body String json, @Query("XDEBUG_SESSION_START") String xdebugSessionStart);

    @GET("bp/init")
    Observable<ResponseBody> dlInitialBp();
    /**
     * Uses the same URL as dlInitialBp, but the converter maps the reply into PageCountReturn
     * instead of exposing raw bytes. Every map entry becomes a query parameter.
     */
    @GET("bp/init")
    Observable<PageCountReturn> dlInitialBpPageCount(@QueryMap Map<String, Object> params);
    /**
     * Sends page as the only query parameter. An int cannot be null, so page is present on every
     * request.
     */
    @GET("bp/init")
    Observable<ResponseBody> dlInitialBpPage(@Query("page") int page);
    @GET("bp/init")
    Observable<ResponseBody> dlInitialBpFilterBy(@QueryMap Map<String, Object> params);

    /**
     * initialbpcont sits at the root rather than under bp/init. It still has the same four-way
     * binding as the other download paths.
     */
    @GET("initialbpcont")
    Observable<ResponseBody> dlInitialBpCont();
    @GET("initialbpcont")
    Observable<PageCountReturn> dlInitialBpContPageCount(@QueryMap Map<String, Object> params);
    @GET("initialbpcont")
    Observable<ResponseBody> dlInitialBpContPage(@Query("page") int page);
    @GET("initialbpcont")
    Observable<ResponseBody> dlInitialBpContFilterBy(@QueryMap Map<String, Object> params);

    @GET("bp/init/bpbptype")
    Observable<ResponseBody> dlInitialBpBpType();
    @GET("bp/init/bpbptype")
    Observable<PageCountReturn> dlInitialBpBpTypePageCount(@QueryMap Map<String, Object> params);
    @GET("bp/init/bpbptype")
    Observable<ResponseBody> dlInitialBpBpTypePage(@Query("page") int page);
    @GET("bp/init/bpbptype")
    Observable<ResponseBody> dlInitialBpBpTypeFilterBy(@QueryMap Map<String, Object> params);

    @GET("bp/init/bpaddr")
    Observable<ResponseBody> dlInitialBpAddr();
    @GET("bp/init/bpaddr")
    Observable<PageCountReturn> dlInitialBpAddrPageCount(@QueryMap Map<String, Object> params);
    @GET("bp/init/bpaddr")
    Observable<ResponseBody> dlInitialBpAddrPage(@Query("page") int page);
    @GET("bp/init/bpaddr")
    Observable<ResponseBody> dlInitialBpAddrFilterBy(@QueryMap Map<String, Object> params);

    @GET("bp/init/bpaccount")
    Observable<ResponseBody> dlInitialBpAccount();
    @GET("bp/init/bpaccount")
    Observable<PageCountReturn> dlInitialBpAccountPageCount(@QueryMap Map<String, Object> params);
    @GET("bp/init/bpaccount")
    Observable<ResponseBody> dlInitialBpAccountPage(@Query("page") int page);
    @GET("bp/init/bpaccount")
    Observable<ResponseBody> dlInitialBpAccountFilterBy(@QueryMap Map<String, Object> params);

    /**
     * emailmeta has only the map-filtered form. Retrofit throws IllegalArgumentException if the
     * map, or any of its keys or values, is null.
     */
    @GET("bp/init/emailmeta")
    Observable<ResponseBody> dlEmailMetaFilterBy(@QueryMap Map<String, Object> params);
}
