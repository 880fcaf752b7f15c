/*
 * Declares GET bindings for selection, selectiond, pkgassort, pkgassortd and pkgassortbranch, each
 * returning the raw body as an Observable. Each path has a parameterless form and a map-filtered
 * form. There are no page-count or single-page forms, so every request is shaped only by the
 * optional query map.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface PkgAssortService {

    //============================ Selection ============================//

    @GET("selection")
    Observable<ResponseBody> dlSelection();
    /**
     * Every map entry becomes a query parameter. Retrofit throws IllegalArgumentException for a
     * null map, key or value, so callers must drop empty filters before calling.
     */
    @GET("selection")
    Observable<ResponseBody> dlSelectionFilterBy(@QueryMap Map<String, Object> params);

    @GET("selectiond")
    Observable<ResponseBody> dlSelectionD();
    @GET("selectiond")
    Observable<ResponseBody> dlSelectionDFilterBy(@QueryMap Map<String, Object> params);

    //============================ Pkg. Assort. ============================//

    @GET("pkgassort")
    Observable<ResponseBody> dlPkgAssort();
    @GET("pkgassort")
    Observable<ResponseBody> dlPkgAssortFilterBy(@QueryMap Map<String, Object> params);

    @GET("pkgassortd")
    Observable<ResponseBody> dlPkgAssortD();
    @GET("pkgassortd")
    Observable<ResponseBody> dlPkgAssortDFilterBy(@QueryMap Map<String, Object> params);

    /**
     * pkgassortbranch follows the same pair pattern; its parsing is left entirely to the caller of
     * the raw body.
     */
    @GET("pkgassortbranch")
    Observable<ResponseBody> dlPkgAssortBranch();
    @GET("pkgassortbranch")
    Observable<ResponseBody> dlPkgAssortBranchFilterBy(@QueryMap Map<String, Object> params);
}
