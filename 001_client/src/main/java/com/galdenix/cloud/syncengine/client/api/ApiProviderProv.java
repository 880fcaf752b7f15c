/*
 * Singleton Retrofit client for BASE_URL_DEV_PROV with ApiInterceptor attached, Jackson conversion
 * and RxJava 2 adapters; it hands out service proxies for that base address.
 */
package com.galdenix.cloud.syncengine.client.api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Factory untuk API Service Provision.
 */
public class ApiProviderProv implements ApiConstants {

    private Retrofit retrofit;
    private static ApiProviderProv singleton;

    public static synchronized ApiProviderProv getInstance() {
        if (singleton == null) {
            singleton = new ApiProviderProv();
        }
        return singleton;
    }

    /**
     * Constructor for API Service Data Factory.
     */
    private ApiProviderProv() {
        init();
    }

    private void init() {
        // Read and write timeouts are both 20 s here, much shorter than the other providers' 60 or
        // 180 s read and 300 s write, so a stalled request or response fails sooner.
        OkHttpClient httpClient = new OkHttpClient.Builder().readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(new ApiInterceptor())
                .build();
        
        // Retrofit requires a base URL ending in '/'; host() keeps the path, so the trailing slash
        // survives an api.host override.
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL_DEV_PROV)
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
