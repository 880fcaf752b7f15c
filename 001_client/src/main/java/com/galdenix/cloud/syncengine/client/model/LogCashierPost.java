/*
 * Two-field request body. usr_id is a boxed Long, so an unset id is null, and under Gson's default
 * of skipping nulls it is left out rather than sent as 0.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the cashier log: the user id and the finish time as text.
 */
public class LogCashierPost {
    @SerializedName("usr_id")
    @Expose
    private Long usr_id;
    @SerializedName("date")
    @Expose
    private String date;

    public Long getUsr_id() {
        return usr_id;
    }

    public void setUsr_id(Long usr_id) {
        this.usr_id = usr_id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

}
