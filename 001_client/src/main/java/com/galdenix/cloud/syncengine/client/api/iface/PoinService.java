/*
 * Binds point-program downloads as pairs: a parameterless GET and the same GET with a query map.
 * Each pair returns raw bodies as Observables. Most paths sit under point/ and end in beepos, but
 * rule items use poinruleitem at the root. Callers choose between a full fetch and a map-filtered
 * fetch.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface PoinService {

    @GET("point/pointrule/beepos")
    Observable<ResponseBody> dlRule();
    @GET("point/pointrule/beepos")
    Observable<ResponseBody> dlRuleFilterBy(@QueryMap Map<String, Object> params);

    /**
     * Unlike the other paths here, this one is spelled poinruleitem and rooted outside point/.
     * Changing the string changes the URL the server sees.
     */
    @GET("poinruleitem")
    Observable<ResponseBody> dlRuleItem();
    @GET("poinruleitem")
    Observable<ResponseBody> dlRuleItemFilterBy(@QueryMap Map<String, Object> params);

    @GET("point/pointruled/beepos")
    Observable<ResponseBody> dlRuleD();
    @GET("point/pointruled/beepos")
    Observable<ResponseBody> dlRuleDFilterBy(@QueryMap Map<String, Object> params);

    /**
     * The redeem, redeemitem and redeemd paths follow the same pair pattern under point/.
     */
    @GET("point/redeem/beepos")
    Observable<ResponseBody> dlRedeem();
    @GET("point/redeem/beepos")
    Observable<ResponseBody> dlRedeemFilterBy(@QueryMap Map<String, Object> params);

    @GET("point/redeemitem/beepos")
    Observable<ResponseBody> dlRedeemItem();
    @GET("point/redeemitem/beepos")
    Observable<ResponseBody> dlRedeemItemFilterBy(@QueryMap Map<String, Object> params);

    @GET("point/redeemd/beepos")
    Observable<ResponseBody> dlRedeemD();
    @GET("point/redeemd/beepos")
    Observable<ResponseBody> dlRedeemDFilterBy(@QueryMap Map<String, Object> params);

    /**
     * The stock-in and stock-out paths close the list with the same pair pattern. Neither has a
     * page-count variant, so any paging must come through the map.
     */
    @GET("point/pointstockin/beepos")
    Observable<ResponseBody> dlPointStockIn();
    @GET("point/pointstockin/beepos")
    Observable<ResponseBody> dlPointStockInFilterBy(@QueryMap Map<String, Object> params);

    @GET("point/pointstockout/beepos")
    Observable<ResponseBody> dlPointStockOut();
    @GET("point/pointstockout/beepos")
    Observable<ResponseBody> dlPointStockOutFilterBy(@QueryMap Map<String, Object> params);
}
