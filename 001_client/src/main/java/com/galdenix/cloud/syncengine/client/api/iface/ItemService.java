/*
 * Declares item download endpoints as RxJava Observables over several item/init paths plus
 * initialitemdg. item/init and unit are each bound four ways: parameterless, with a map decoded
 * into PageCountReturn, with a single page number, and with a map returning raw bytes. itembranch
 * offers only the two map forms. The barcode, sale tax, purchase tax and pos paths exist only in
 * the map-filtered raw form.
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

    @GET("item/init")
    Observable<ResponseBody> dlInitialItem();
    @GET("item/init")
    Observable<PageCountReturn> dlInitialItemPageCount(@QueryMap Map<String, Object> params);
    @GET("item/init")
    Observable<ResponseBody> dlInitialItemPage(@Query("page") int page);
    @GET("item/init")
    Observable<ResponseBody> dlInitialItemFilterBy(@QueryMap Map<String, Object> params);

    /**
     * itembranch has a page-count binding but no single-page or parameterless binding, so paging
     * requests must go through the filtered map.
     */
    @GET("item/init/itembranch")
    Observable<PageCountReturn> dlInitialItemBranchPageCount(@QueryMap Map<String, Object> params);
    @GET("item/init/itembranch")
    Observable<ResponseBody> dlInitialItemBranchFilterBy(@QueryMap Map<String, Object> params);

    /**
     * initialitemdg is rooted outside item/init and has no page-count or page binding. Callers get
     * either the whole reply or the map-filtered reply.
     */
    @GET("initialitemdg")
    Observable<ResponseBody> dlInitialItemDg();
    @GET("initialitemdg")
    Observable<ResponseBody> dlInitialItemDgFilterBy(@QueryMap Map<String, Object> params);

    @GET("item/init/unit")
    Observable<ResponseBody> dlInitialItemUnit();
    @GET("item/init/unit")
    Observable<PageCountReturn> dlInitialItemUnitPageCount(@QueryMap Map<String, Object> params);
    @GET("item/init/unit")
    Observable<ResponseBody> dlInitialItemUnitPage(@Query("page") int page);
    @GET("item/init/unit")
    Observable<ResponseBody> dlInitialItemUnitFilterBy(@QueryMap Map<String, Object> params);

    /**
     * The paths from here to the end of the interface accept only a query map. Retrofit throws
     * IllegalArgumentException when the map, a key or a value is null.
     */
    @GET("item/init/itembarcode")
    Observable<ResponseBody> dlInitialItemBarcodeFilterBy(@QueryMap Map<String, Object> params);

    @GET("item/init/itemsaletax")
    Observable<ResponseBody> dlInitialItemSaleTaxFilterBy(@QueryMap Map<String, Object> params);

    @GET("item/init/itempurctax")
    Observable<ResponseBody> dlInitialItemPurcTaxFilterBy(@QueryMap Map<String, Object> params);

    @GET("item/init/itempos")
    Observable<ResponseBody> dlInitialItemPosFilterBy(@QueryMap Map<String, Object> params);

}
