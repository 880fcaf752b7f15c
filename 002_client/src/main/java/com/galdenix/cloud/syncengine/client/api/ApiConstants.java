/*
 * Constant endpoint roots for several hosts and API versions, plus two response key names, shared
 * as interface fields.
 */
package com.galdenix.cloud.syncengine.client.api;

public interface ApiConstants {
    String BASE_URL = "https://api.syncservice.example/api/v1/";
    String BASE_URL_APP = "https://app.syncservice.example/api/v1/";
    String BASE_URL_DEV = "https://dev.syncservice.example/api/v1/";
    String BASE_URL_PROVISION = "https://provision.syncservice.example/v1/";
    String BASE_URLV2 = "https://api.syncservice.example/api/v2/";
    String BASE_URL_DEVV2 = "https://dev.syncservice.example/api/v2/";
    /**
     * Unlike the other roots, this one names an explicit port and has no version path segment.
     */
    String BASE_URL_PORT = "https://dev.syncservice.example:8123/";
    /**
     * Key names for the status and data entries of a response.
     */
    String RESPONSE_KEY_STATUS = "status";
    String RESPONSE_KEY_DATA = "data";
}
