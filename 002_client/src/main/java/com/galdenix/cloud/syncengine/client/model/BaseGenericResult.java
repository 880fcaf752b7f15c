/*
 * Result carrying a typed data payload next to the inherited status flag.
 */
package com.galdenix.cloud.syncengine.client.model;

public class BaseGenericResult<T> extends BaseResult {

  public T data;

  @Override
  public String toString() {
    // Prints both fields, for example {status: true, data: 5}.
    return String.format("{status: %s, data: %s}", status, data);
  }
}
