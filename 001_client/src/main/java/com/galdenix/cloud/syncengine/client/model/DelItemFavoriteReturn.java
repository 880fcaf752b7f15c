/*
 * Filled by deserialization; a reply without status leaves it null, so a null check must come
 * before any unboxing.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of one item-favourite delete: only "status" is read.
 */
public class DelItemFavoriteReturn {
    @SerializedName("status")
    @Expose
    private Boolean status;

    public Boolean getStatus() {
        return status;
    }

}
