/*
 * Base for all result models, holding only the success status flag.
 */
package com.galdenix.cloud.syncengine.client.model;

public class BaseResult {

  public boolean status;

}
