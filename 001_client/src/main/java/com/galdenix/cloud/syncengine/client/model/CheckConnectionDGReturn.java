/*
 * Deserialization alone fills status, which is null rather than false if the reply omits it, so
 * test it for null before unboxing.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the digital-goods ping: only "status" is read.
 */
public class CheckConnectionDGReturn {
    @SerializedName("status")
    @Expose
    private Boolean status;

    public Boolean getStatus() {
        return status;
    }

}
