/*
 * Filled by deserialization. message stays null when the reply omits it, and no status is read
 * from this reply.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the cashier monitor: only "message" is read (and printed).
 */
public class MonitCashierReturn {
    @SerializedName("message")
    @Expose
    private String message;

    public String getMessage() {
        return message;
    }

}
