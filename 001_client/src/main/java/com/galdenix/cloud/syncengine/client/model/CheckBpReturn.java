/*
 * Only deserialization fills status, and it is null, not false, when the reply has no status key.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the partner and sales-rep checks: only "status" is read.
 */
public class CheckBpReturn {
    @SerializedName("status")
    @Expose
    private Boolean status;

    public Boolean getStatus() {
        return status;
    }

}
