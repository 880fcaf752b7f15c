/*
 * Declares RxJava GET endpoints for five related resources: initialbp, initialbpcont,
 * initialbpbptype, initialbpaddr and initialbpaccount. Each resource has the same four variants.
 * These are a bare request, a page-count request whose reply is converted to PageCountReturn, a
 * request for one numbered page, and a filtered request whose options map becomes query
 * parameters. Nothing is sent until the returned Observable is subscribed.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import com.galdenix.cloud.syncengine.client.model.PageCountReturn;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface BpService {

    //getBp
    @GET("initialbp")
    Observable<ResponseBody> dlInitialBp();

    /**
     * Uses the same path as the raw download; only the declared return type differs, so the body
     * is converted to PageCountReturn instead of being handed back raw.
     */
    @GET("initialbp")
    Observable<PageCountReturn> dlInitialBpPageCount(@QueryMap Map<String, Object> options);

    /**
     * The int is sent as the page parameter, so page 3 requests initialbp?page=3.
     */
    @GET("initialbp")
    Observable<ResponseBody> dlInitialBpPage(@Query("page") int page);

    /**
     * Each map entry becomes one name=value pair in the query string, so the caller chooses both
     * the filters and any paging keys.
     */
    @GET("initialbp")
    Observable<ResponseBody> dlInitialBpFilterBy(@QueryMap Map<String, Object> options);

    //getBpContact
    @GET("initialbpcont")
    Observable<ResponseBody> dlInitialBpCont();

    @GET("initialbpcont")
    Observable<PageCountReturn> dlInitialBpContPageCount(@QueryMap Map<String, Object> options);

    @GET("initialbpcont")
    Observable<ResponseBody> dlInitialBpContPage(@Query("page") int page);

    @GET("initialbpcont")
    Observable<ResponseBody> dlInitialBpContFilterBy(@QueryMap Map<String, Object> options);

    //getBpBpType
    @GET("initialbpbptype")
    Observable<ResponseBody> dlInitialBpBpType();

    @GET("initialbpbptype")
    Observable<PageCountReturn> dlInitialBpBpTypePageCount(@QueryMap Map<String, Object> options);

    @GET("initialbpbptype")
    Observable<ResponseBody> dlInitialBpBpTypePage(@Query("page") int page);

    @GET("initialbpbptype")
    Observable<ResponseBody> dlInitialBpBpTypeFilterBy(@QueryMap Map<String, Object> options);

    //getBpAddr
    @GET("initialbpaddr")
    Observable<ResponseBody> dlInitialBpAddr();

    @GET("initialbpaddr")
    Observable<PageCountReturn> dlInitialBpAddrPageCount(@QueryMap Map<String, Object> options);

    @GET("initialbpaddr")
    Observable<ResponseBody> dlInitialBpAddrPage(@Query("page") int page);
    
    @GET("initialbpaddr")
    Observable<ResponseBody> dlInitialBpAddrFilterBy(@QueryMap Map<String, Object> options);

    //getBpAccount
    @GET("initialbpaccount")
    Observable<ResponseBody> dlInitialBpAccount();

    @GET("initialbpaccount")
    Observable<PageCountReturn> dlInitialBpAccountPageCount(@QueryMap Map<String, Object> options);

    @GET("initialbpaccount")
    Observable<ResponseBody> dlInitialBpAccountPage(@Query("page") int page);

    @GET("initialbpaccount")
    Observable<ResponseBody> dlInitialBpAccountFilterBy(@QueryMap Map<String, Object> options);
  
}
