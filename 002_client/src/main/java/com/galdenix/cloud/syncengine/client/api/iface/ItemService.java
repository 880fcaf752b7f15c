/*
 * Declares RxJava GET endpoints for item data: initialitem, itembranch, initialitemdg,
 * initialitemtax and initialunit. Most follow the bare, page-count, single-page and filtered
 * pattern. The exceptions are itembranch, which has only page-count and filtered calls, and
 * initialitemdg, which has only bare and filtered calls. Page-count calls declare PageCountReturn
 * so the reply is converted to that model; the others return the raw body.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import com.galdenix.cloud.syncengine.client.model.PageCountReturn;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ItemService {
    //getItem
    @GET("initialitem")
    Observable<ResponseBody> dlInitialItem();
    @GET("initialitem")
    Observable<PageCountReturn> dlInitialItemPageCount(@QueryMap Map<String, Object> options);
    /**
     * The int is sent as the page query parameter, so page 2 requests initialitem?page=2.
     */
    @GET("initialitem")
    Observable<ResponseBody> dlInitialItemPage(@Query("page") int page);
    @GET("initialitem")
    Observable<ResponseBody> dlInitialItemFilterBy(@QueryMap Map<String, Object> options);
    
    //getItemBranch
    @GET("itembranch")
    Observable<PageCountReturn> dlInitialItemBranchPageCount(@QueryMap Map<String, Object> options);
    /**
     * Takes a map instead of a page number; each entry becomes one query parameter on itembranch.
     */
    @GET("itembranch")
    Observable<ResponseBody> dlInitialItemBranchFilterBy(@QueryMap Map<String, Object> options);
    //getItemDG
    @GET("initialitemdg")
    Observable<ResponseBody> dlInitialItemDg();
    @GET("initialitemdg")
    Observable<ResponseBody> dlInitialItemDgFilterBy(@QueryMap Map<String, Object> options);
    
    //getItemTax
    @GET("initialitemtax")
    Observable<ResponseBody> dlInitialItemTax();
    @GET("initialitemtax")
    Observable<PageCountReturn> dlInitialItemTaxPageCount(@QueryMap Map<String, Object> options);
    @GET("initialitemtax")
    Observable<ResponseBody> dlInitialItemTaxPage(@Query("page") int page);
    @GET("initialitemtax")
    Observable<ResponseBody> dlInitialItemTaxFilterBy(@QueryMap Map<String, Object> options);
    //getUnit
    @GET("initialunit")
    Observable<ResponseBody> dlInitialItemUnit();
    @GET("initialunit")
    Observable<PageCountReturn> dlInitialItemUnitPageCount(@QueryMap Map<String, Object> options);
    @GET("initialunit")
    Observable<ResponseBody> dlInitialItemUnitPage(@Query("page") int page);
    @GET("initialunit")
    Observable<ResponseBody> dlInitialItemUnitFilterBy(@QueryMap Map<String, Object> options);
}
