/*
 * Holder filled by deserialization: status is a boxed Boolean that is null when absent, and data
 * keeps the raw JSON value of its key.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the sales-rep upload. data is left untyped.
 */
public class CheckSrepReturn {
    @SerializedName("status")
    @Expose
    private Boolean status;
    @SerializedName("data")
    @Expose
    private Object data;

    public Boolean getStatus() {
        return status;
    }

    public Object getData() {
        return data;
    }

}
