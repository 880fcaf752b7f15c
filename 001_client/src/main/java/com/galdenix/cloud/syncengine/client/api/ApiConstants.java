package com.galdenix.cloud.syncengine.client.api;

/**
 * Base addresses and JSON keys shared by the API providers, which use them unqualified. Retrofit
 * requires each base URL to end in "/". A service path that starts with "/" drops the base path
 * segments.
 */
public interface ApiConstants {

    /**
     * URL Endpoint.
     */
    String BASE_URL = host("https://gateway.example/v1/");
    /**
     * Same value as BASE_URL_PROV.
     */
    String BASE_URL_PROVISION = host("https://gateway.example/v1/prov/");
    String BASE_URLV2 = host("https://api.syncservice.example/api/v2/");
    String BASE_URL_DEVV2 = host("https://dev.syncservice.example/api/v2/");
    String BASE_URL_PORT = host("https://dev.syncservice.example:8123/");

    String BASE_URL_AUTH = host("https://gateway.example/v1/auth/");
    String BASE_URL_MASTER = host("https://gateway.example/v1/master/");
    String BASE_URL_PROV = host("https://gateway.example/v1/prov/");

    String BASE_URL_DEV_AUTH = host("https://gateway.example/dev/auth/");
    String BASE_URL_DEV = host("https://gateway.example/dev/");

    String BASE_URL_APP = host("https://gateway.example/v1/");

    String BASE_URL_DEV_PROV = host("https://gateway.example/dev/prov/");

    /**
     * With the system property api.host set (e.g. http://localhost:18080/), gives the address on
     * that host, path kept (ws/wss for a socket address); unset, the address as it is.
     */
    static String host(String url) {
        String h = System.getProperty("api.host");
        return h == null ? url : h.replaceFirst("^(\\w+://[^/]+).*$", "$1").replaceFirst("^http", url.startsWith("ws") ? "ws" : "http") + url.replaceFirst("^\\w+://[^/]+", "");
    }

    /**
     * Response Key Constants
     */
    String RESPONSE_KEY_STATUS = "status";
    /**
     * Field names in the JSON response envelope.
     */
    String RESPONSE_KEY_DATA = "data";
    String RESPONSE_KEY_TOTAL_PAGE = "total_page";
    String RESPONSE_KEY_PAGE = "page";
}
