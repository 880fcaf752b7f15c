/*
 * Request body filled through setters and written by either library. Gson follows @SerializedName
 * and skips nulls by default, while the class-level @JsonInclude makes Jackson skip them too.
 * Either way, a timestamp the calling flow left unset is absent from the JSON rather than sent as
 * null.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the cashier monitor. The download flow sets last_downdate, the upload flow
 * last_syncdate and the activation neither, so null fields are left out of the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MonitCashierPost {
    @SerializedName("client_id")
    @Expose
    private String client_id;
    @SerializedName("client_secret")
    @Expose
    private String client_secret;
    /**
     * A boxed Long, so an unset cashier id is also left out instead of being sent as 0.
     */
    @SerializedName("cashier_id")
    @Expose
    private Long cashier_id;
    /**
     * Both timestamps are plain text. This class neither formats nor parses them, so their layout
     * is whatever the caller passes to the setter.
     */
    @SerializedName("last_downdate")
    @Expose
    private String last_downdate;
    @SerializedName("last_syncdate")
    @Expose
    private String last_syncdate;

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getClient_secret() {
        return client_secret;
    }

    public void setClient_secret(String client_secret) {
        this.client_secret = client_secret;
    }

    public Long getCashier_id() {
        return cashier_id;
    }

    public void setCashier_id(Long cashier_id) {
        this.cashier_id = cashier_id;
    }

    public String getLast_downdate() {
        return last_downdate;
    }

    public void setLast_downdate(String last_downdate) {
        this.last_downdate = last_downdate;
    }

    public String getLast_syncdate() {
        return last_syncdate;
    }

    public void setLast_syncdate(String last_syncdate) {
        this.last_syncdate = last_syncdate;
    }

}
