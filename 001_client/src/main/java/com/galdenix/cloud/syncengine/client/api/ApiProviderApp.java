/*
 * Builds one Retrofit client for BASE_URL_APP that routes every call through ApiInterceptor, with
 * Jackson conversion, RxJava 2 adapters, a 60 s read and 300 s write timeout, and hands out
 * service proxies from it.
 */
package com.galdenix.cloud.syncengine.client.api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Factory untuk API Service.
 */
public class ApiProviderApp {

    private Retrofit retrofit;
    private static ApiProviderApp singleton;

    public static synchronized ApiProviderApp getInstance() {
        if (singleton == null) {
            singleton = new ApiProviderApp();
        }
        return singleton;
    }

    /**
     * Constructor for API Service Data Factory.
     */
    public ApiProviderApp() {
        init();
    }

    private void init() {
        OkHttpClient httpClient = new OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS)
                .addInterceptor(new ApiInterceptor())
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(ApiConstants.BASE_URL_APP)
                .client(httpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(JacksonConverterFactory.create())
                .build();

    }

    public <T> T createService(Class<T> clazz) {
        if (null != retrofit) {
            return (T) retrofit.create(clazz);
        }
        return null;
    }
}
