/*
 * Lazily created singleton holding two Retrofit clients for BASE_URL, both with Jackson JSON
 * conversion and RxJava 2 call adapters so service methods can return reactive types. One sends
 * requests through ApiInterceptor and so gets the Bearer header and the 401 reload retry; the
 * other has no interceptor, so its calls go out without those headers. Both use a 180 s read and
 * 300 s write timeout.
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
public class ApiProvider implements ApiConstants {

    private Retrofit retrofit;
    private Retrofit retrofit2_2;
    private static ApiProvider singleton;

    public static synchronized ApiProvider getInstance() {
        if (singleton == null) {
            singleton = new ApiProvider();
        }
        return singleton;
    }

    /**
     * Constructor for API Service Data Factory.
     */
    private ApiProvider() {
        init();
    }

    /**
     * Runs from the private constructor, so both Retrofit fields are set before getInstance
     * returns and the null branches in the create methods are not reached once an instance exists.
     */
    private void init() {
        OkHttpClient httpClient = new OkHttpClient.Builder().readTimeout(180, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS)
                .addInterceptor(new ApiInterceptor())
                .build();

        OkHttpClient httpClientWOIntercept = new OkHttpClient.Builder().readTimeout(180, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS)
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(httpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(JacksonConverterFactory.create())
                .build();

        retrofit2_2 = new Retrofit.Builder()
                .baseUrl(BASE_URL)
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

    public <T> T createServiceWOIntercept(Class<T> clazz) {
        if (null != retrofit2_2) {
            return (T) retrofit2_2.create(clazz);
        }
        return null;
    }
}
