/*
 * Adds a bearer Authorization header and a Client header to every outgoing OkHttp request. The key
 * sits in a static field, so setApikey on any instance changes it for the singleton and for the
 * separate interceptors each provider builds with new.
 */
package com.galdenix.cloud.syncengine.client.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public class ApiInterceptor implements Interceptor {

    private static ApiInterceptor singleton = null;
    /**
     * Read once when the class loads, so it is null if the property is set later.
     */
    private static String apikey = System.getProperty("api.key");

    public static synchronized ApiInterceptor getInstance() {
        if (singleton == null) {
            singleton = new ApiInterceptor();
        }

        return singleton;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        String API_KEY;
        // When the cached key is null or empty, the property is read again on each request, so a
        // value set after class load still takes effect.
        if (apikey != null && !apikey.equals("")) {
            API_KEY = apikey;
        }
        else {
            API_KEY = System.getProperty("api.key");
        }

        // addHeader appends even if an Authorization header already exists, while header replaces
        // any existing Client value.
        Request.Builder builder = original.newBuilder()
                .addHeader("Authorization", "Bearer " + API_KEY)
                .header("Client", "Desktop");

        Request request = builder.build();
        return chain.proceed(request);
    }

    public void setApikey(String apikey) {
        ApiInterceptor.apikey = apikey;
    }

    public String getApikey() {
        return apikey;
    }

    private RequestBody gzip(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                return -1; // We don't know the compressed length in advance!
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                try (BufferedSink gzipSink = Okio.buffer(new GzipSink(sink))) {
                    body.writeTo(gzipSink);
                }
            }
        };
    }
}
