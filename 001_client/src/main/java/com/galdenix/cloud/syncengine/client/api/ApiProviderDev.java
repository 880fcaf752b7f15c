/*
 * Builds a Retrofit client for BASE_URL_DEV whose calls all pass through ApiInterceptor, with a 60
 * s read and 300 s write timeout, Jackson conversion and RxJava 2 call adapters, and creates
 * service proxies from it.
 */
package com.galdenix.cloud.syncengine.client.api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class ApiProviderDev {

    private Retrofit retrofit;
    private static ApiProviderDev singleton;

    public static synchronized ApiProviderDev getInstance() {
        if (singleton == null) {
            singleton = new ApiProviderDev();
        }
        return singleton;
    }

    /**
     * Constructor for API Service Data Factory.
     */
    public ApiProviderDev() {
        init();
    }

    private void init() {
        OkHttpClient httpClient = new OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS)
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
     * Returns null only if retrofit is unset, which init prevents once the constructor has run.
     */
    public <T> T createService(Class<T> clazz) {
        if (null != retrofit) {
            return (T) retrofit.create(clazz);
        }
        return null;
    }
}
