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
    String BASE_URL = "https://gateway.example/v1/";
    /**
     * Same value as BASE_URL_PROV.
     */
    String BASE_URL_PROVISION = "https://gateway.example/v1/prov/";
    String BASE_URLV2 = "https://api.syncservice.example/api/v2/";
    String BASE_URL_DEVV2 = "http://dev.syncservice.example/api/v2/";
    String BASE_URL_PORT = "http://dev.syncservice.example:8123/";

    String BASE_URL_AUTH = "https://gateway.example/v1/auth/";
    String BASE_URL_MASTER = "https://gateway.example/v1/master/";
    String BASE_URL_PROV = "https://gateway.example/v1/prov/";

    String BASE_URL_DEV_AUTH = "https://gateway.example/dev/auth/";
    String BASE_URL_DEV = "https://gateway.example/dev/";

    String BASE_URL_APP = "https://gateway.example/v1/";

    String BASE_URL_DEV_PROV = "https://gateway.example/dev/prov/";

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
