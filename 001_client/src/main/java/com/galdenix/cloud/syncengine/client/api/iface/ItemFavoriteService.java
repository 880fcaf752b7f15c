/*
 * Reads, creates and deletes item favorites through the itemfavorite path. It mixes Observables
 * and Calls, so some methods are subscribed to and others are executed or enqueued.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import com.galdenix.cloud.syncengine.client.model.DelItemFavoriteReturn;
import com.galdenix.cloud.syncengine.client.model.ItemFavoriteReturn;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ItemFavoriteService {

    @GET("itemfavorite")
    Observable<ResponseBody> dlInitialItemFavorite();

    /**
     * The old and new deletes hit the same URL. They differ only in return type: an Observable of
     * raw bytes, or a Call decoded into DelItemFavoriteReturn.
     */
    @DELETE("itemfavorite/{id}")
    Observable<ResponseBody> deleteItemFavoriteOld(@Path("id") long itemId);
    @DELETE("itemfavorite/{id}")
    Call<DelItemFavoriteReturn> deleteItemFavorite(@Path("id") long itemId);
    /**
     * Takes the id segment as a String instead of a long. Because encoded is false, Retrofit
     * percent-encodes the value before substituting it into the path.
     */
    @DELETE("itemfavorite/{id}")
    Call<DelItemFavoriteReturn> deleteItemFavoriteAll(@Path(value = "id", encoded = false) String itemIdArr);

    /**
     * A null xdebugSessionStart drops the debug parameter. The reply is decoded into
     * ItemFavoriteReturn.
     */
    @POST("itemfavorite")
    Observable<ItemFavoriteReturn> postItemFavorite(@Body String json, @Query("XDEBUG_SESSION_START") String xdebugSessionStart);
}
