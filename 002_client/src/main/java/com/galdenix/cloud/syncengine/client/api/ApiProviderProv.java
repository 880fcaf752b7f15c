/*
 * Hands out Retrofit service proxies for the provisioning host's v1 API over plain HTTP. They come
 * from a single lazily built instance whose OkHttp client allows 20 seconds for both reads and
 * writes, and which adds ApiInterceptor headers.
 */
package com.galdenix.cloud.syncengine.client.api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Implementing ApiConstants only brings the constants into scope. init still names them through
 * the interface.
 */
public class ApiProviderProv implements ApiConstants {
    private static ApiProviderProv singleton;
    private Retrofit retrofit;

    public static synchronized ApiProviderProv getInstance() {
        if (singleton == null) {
            singleton = new ApiProviderProv();
        }

        return singleton;
    }

    /**
     * Unlike the App, Dev and Port providers, this constructor is private, so getInstance is the
     * only way to get an instance.
     */
    private ApiProviderProv() {
        init();
    }

    private void init() {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(new ApiInterceptor())
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(ApiConstants.BASE_URL_PROVISION)
                .client(httpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(JacksonConverterFactory.create())
                .build();
    }

    public <T> T createService(Class<T> clazz) {
        if (null != retrofit) {
            return retrofit.create(clazz);
        }

        return null;
    }
}
