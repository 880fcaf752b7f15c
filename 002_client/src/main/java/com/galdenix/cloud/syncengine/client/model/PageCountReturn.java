/*
 * Gson model of a reply holding a status flag and an integer count in data.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PageCountReturn {

  @SerializedName("status")
  @Expose
  private Boolean status;
  @SerializedName("data")
  @Expose
  private Integer data;

  public void setStatus(boolean status) {
    this.status = status;
  }

  /**
   * Unboxes the field, so it throws NullPointerException when status was never set or missing from
   * the JSON.
   */
  public boolean getStatus() {
    return status;
  }

  public void setData(int data) {
    this.data = data;
  }

  /**
   * Same unboxing rule: a missing data value throws instead of returning zero.
   */
  public int getData() {
    return data;
  }

}
