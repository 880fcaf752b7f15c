/*
 * Request body built through setters and written with the keys product_code, date, custid and
 * ref1. Because the getters repeat the field names, a bean-based writer produces the same keys as
 * Gson's @SerializedName.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the digital-goods status check. The JSON keys match the field names.
 */
public class CheckStatusDgPost {
    @SerializedName("product_code")
    @Expose
    private String product_code;
    /**
     * The date travels as text, so its format is whatever the caller passes; nothing here parses
     * or checks it.
     */
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("custid")
    @Expose
    private String custid;
    @SerializedName("ref1")
    @Expose
    private String ref1;

    public String getProduct_code() {
        return product_code;
    }

    public void setProduct_code(String product_code) {
        this.product_code = product_code;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCustid() {
        return custid;
    }

    public void setCustid(String custid) {
        this.custid = custid;
    }

    public String getRef1() {
        return ref1;
    }

    public void setRef1(String ref1) {
        this.ref1 = ref1;
    }

}
