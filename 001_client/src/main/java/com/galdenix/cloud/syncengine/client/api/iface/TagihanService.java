/*
 * Both calls send a PayTagihanPost. The inquiry is a Retrofit Call whose reply is converted to a
 * plain Object. The payment returns raw bytes in an Observable.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import com.galdenix.cloud.syncengine.client.model.PayTagihanPost;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface TagihanService {
    @POST("payinq")
    public Call<Object> inq(@Body PayTagihanPost body);

    @POST("paytagihan")
    public Observable<ResponseBody> pay(@Body PayTagihanPost body);
}
