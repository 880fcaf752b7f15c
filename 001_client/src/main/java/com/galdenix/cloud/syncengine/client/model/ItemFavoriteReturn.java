/*
 * Filled by deserialization. Because data is declared as Object, its runtime type follows the
 * JSON: a list for an array reply, a String for a message. Callers must check it with instanceof
 * before casting.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the item-favourite upload. data is left untyped: on success it is the array of saved
 * rows ({id, item_id, ...}), which Jackson reads as a list of maps, and on failure the server's
 * message.
 */
public class ItemFavoriteReturn {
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
