/*
 * OkHttp interceptor that stamps every request with a Bearer token, read from the access_token
 * entry of SystemProperties, and a Client: Desktop header. When the server answers 401 it reloads
 * the token and retries once. On a successful reload the first response is closed and the request
 * is rebuilt and resent. On a failed reload the caller gets a synthetic 403 carrying the reload
 * message and the 401 body. A second 401 after the retry is returned as is.
 */
package com.galdenix.cloud.syncengine.client.api;

import com.galdenix.bee.conf.SystemProperties;
import com.galdenix.cloud.syncengine.client.app.TokenUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import org.json.JSONObject;

/**
 * Simple API Interceptor to add Authorization Token in the Request Header.
 */
public class ApiInterceptor implements Interceptor {

    /**
     * Read once when the class loads; being static, setApikey on any instance changes it for all
     * instances, including those made with new rather than getInstance.
     */
    private static String apikey = System.getProperty("access_token");
    private static ApiInterceptor singleton = null;

    public static synchronized ApiInterceptor getInstance() {
        if (singleton == null) {
            singleton = new ApiInterceptor();
        }
        return singleton;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        TokenUtil token = TokenUtil.getInstance();
        String API_KEY;
        Response response = null;

        Request original = chain.request();
        // The token is read from the property afresh on every call, so a changed value applies to
        // the next request.
        if (apikey == null || apikey.equals("")) {
            API_KEY = SystemProperties.getDefault().getSystemProperty("access_token");

        } else {
            API_KEY = SystemProperties.getDefault().getSystemProperty("access_token");
        }
        Request.Builder builder = original.newBuilder()
                .addHeader("Authorization", "Bearer " + API_KEY)
                .header("Client", "Desktop");

        Request request = builder.build();
        response = chain.proceed(request);
        // Only a 401 triggers the reload; every other code, including 403, passes straight
        // through.
        if (response.code() == 401) {
            JSONObject returnBody = token.ReloadAccessToken();

            if (returnBody.getBoolean("status")) {
                response.close();
                // Rebuilt from original rather than from builder, so the retry does not carry two
                // Authorization headers; the property is read again, so the retry uses whatever
                // value it holds after the reload.
                builder = original.newBuilder()
                        .addHeader("Authorization", "Bearer " + SystemProperties.getDefault().getSystemProperty("access_token"))
                        .header("Client", "Desktop");
                request = builder.build();
                response = chain.proceed(request);
            } else {
                response = new Response.Builder()
                        .request(original)
                        .protocol(Protocol.HTTP_1_1)
                        .code(403)
                        .message(returnBody.getString("message"))
                        .body(response.body())
                        .build();
            }

        }
        return response;
    }

    /**
     * Set API Key.
     *
     * @param apikey
     */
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
