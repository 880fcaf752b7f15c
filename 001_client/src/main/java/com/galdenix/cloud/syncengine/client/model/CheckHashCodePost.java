/*
 * Single-field request body: Gson writes hash under the key "hash", and the bean accessors give a
 * Jackson writer the same key.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the database hash check.
 */
public class CheckHashCodePost {
    @SerializedName("hash")
    @Expose
    private String hash;

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

}
