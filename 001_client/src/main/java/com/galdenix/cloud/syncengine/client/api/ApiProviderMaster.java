/*
 * Lazily created singleton wrapping one Retrofit client for BASE_URL_MASTER. Every call passes
 * through ApiInterceptor, so it carries the Bearer token and is retried once after a token reload
 * on 401. Timeouts are 60 s read and 300 s write, with Jackson conversion and RxJava 2 adapters.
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
public class ApiProviderMaster implements ApiConstants {

    private Retrofit retrofit;
    private static ApiProviderMaster singleton;

    public static synchronized ApiProviderMaster getInstance() {
        if (singleton == null) {
            singleton = new ApiProviderMaster();
        }
        return singleton;
    }

    /**
     * Constructor for API Service Data Factory.
     */
    private ApiProviderMaster() {
        init();
    }

    private void init() {
        OkHttpClient httpClient = new OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS)
                .addInterceptor(new ApiInterceptor())
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL_MASTER)
                .client(httpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(JacksonConverterFactory.create())
                .build();

    }

    /**
     * Retrofit builds the proxy from the interface's annotations, so clazz must be an interface;
     * the null branch is not reached because the private constructor always runs init.
     */
    public <T> T createService(Class<T> clazz) {
        if (null != retrofit) {
            return (T) retrofit.create(clazz);
        }
        return null;
    }
}
