/*
 * Getters only, so a JSON library fills the fields by reflection. status is boxed and null when
 * missing, and data keeps whatever JSON value arrived, such as a map, list, string or number.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of a bulk transaction check, handed as it is to the host. data is left untyped.
 */
public class TransactionValidationBulkReturn {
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
