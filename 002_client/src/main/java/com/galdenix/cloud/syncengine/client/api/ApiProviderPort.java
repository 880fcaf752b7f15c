/*
 * Builds Retrofit services against the dev host on port 8123. The base URL has no API path, so
 * each service interface must give the full path in its annotations. A single instance is created
 * lazily through the synchronized getInstance.
 */
package com.galdenix.cloud.syncengine.client.api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class ApiProviderPort {
    private static ApiProviderPort singleton;
    private Retrofit retrofit;

    public static synchronized ApiProviderPort getInstance() {
        if (singleton == null) {
            singleton = new ApiProviderPort();
        }

        return singleton;
    }

    public ApiProviderPort() {
        init();
    }

    private void init() {
        // Writes are allowed 15 minutes, three times the 5 used by the other providers, while
        // reads still time out after 5 seconds.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.MINUTES)
                .addInterceptor(new ApiInterceptor())
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(ApiConstants.BASE_URL_PORT)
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
