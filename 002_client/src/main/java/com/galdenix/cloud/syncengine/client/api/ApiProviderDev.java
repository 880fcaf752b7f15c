/*
 * Wires the dev v1 host over plain HTTP in the same way as the other providers. getInstance lazily
 * creates one instance under the class lock. The constructor's init builds an OkHttp client with a
 * 60 second read timeout, a 5 minute write timeout and an ApiInterceptor, and feeds it to a
 * Retrofit with RxJava2 and Jackson factories.
 */
package com.galdenix.cloud.syncengine.client.api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class ApiProviderDev {

    private static ApiProviderDev singleton;
    private Retrofit retrofit;

    public static synchronized ApiProviderDev getInstance() {
        if (singleton == null) {
            singleton = new ApiProviderDev();
        }

        return singleton;
    }

    public ApiProviderDev() {
        init();
    }

    private void init() {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS) // 5 minutes
                .addInterceptor(new ApiInterceptor())
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(ApiConstants.BASE_URL_DEV)
                .client(httpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(JacksonConverterFactory.create())
                .build();
    }

    /**
     * init always assigns retrofit before the constructor returns, so this gives a proxy unless
     * building Retrofit threw.
     */
    public <T> T createService(Class<T> clazz) {
        if (null != retrofit) {
            return retrofit.create(clazz);
        }

        return null;
    }
}
