/*
 * Immutable holder for one API key string, set once at construction.
 */
package com.galdenix.cloud.syncengine.client.model;

public class ApiKey {
  public final String apiKey;

  public ApiKey(String apiKey) {
    this.apiKey = apiKey;
  }

}
