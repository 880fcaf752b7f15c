/*
 * Singleton providing two Retrofit clients on BASE_URL_DEV: one passes calls through
 * ApiInterceptor for the Bearer header and the 401 reload retry, and one has no interceptor at
 * all. Both share a 60 s read and 300 s write timeout, Jackson conversion and RxJava 2 adapters.
 */
package com.galdenix.cloud.syncengine.client.api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Factory untuk API Service Auth.
 */
public class ApiProviderAuth implements ApiConstants {

    private Retrofit retrofit;
    private Retrofit retrofit2_2;
    private static ApiProviderAuth singleton;

    public static synchronized ApiProviderAuth getInstance() {
        if (singleton == null) {
            singleton = new ApiProviderAuth();
        }
        return singleton;
    }

    /**
     * Constructor for API Service Data Factory.
     */
    private ApiProviderAuth() {
        init();
    }

    /**
     * Two separate OkHttpClients are needed because interceptors are fixed when a client is built;
     * the second client stays plain so createServiceWOIntercept calls reach the server without the
     * added headers.
     */
    private void init() {
        OkHttpClient httpClient = new OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS)
                .addInterceptor(new ApiInterceptor())
                .build();
        
        OkHttpClient httpClientWOIntercept = new OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS)
                .build();
        
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL_DEV)
                .client(httpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(JacksonConverterFactory.create())
                .build();
        
        retrofit2_2 = new Retrofit.Builder()
                .baseUrl(BASE_URL_DEV)
                .client(httpClientWOIntercept)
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
    
    /**
     * Proxies from here bypass ApiInterceptor: no Authorization or Client header is added, and a
     * 401 reaches the caller unchanged.
     */
    public <T> T createServiceWOIntercept(Class<T> clazz) {
        if (null != retrofit2_2) {
            return (T) retrofit2_2.create(clazz);
        }
        return null;
    }
}
