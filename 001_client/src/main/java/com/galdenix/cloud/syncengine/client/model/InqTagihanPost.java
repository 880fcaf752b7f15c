/*
 * Holds a product code and three customer id strings for a request body, each read and written by
 * Gson under the snake_case key in its @SerializedName. The accessors only store and return values
 * with no checks, so any field left unset stays null.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InqTagihanPost {


    @SerializedName("product_code")
    @Expose
    private String product_code;
    @SerializedName("cust_id1")
    @Expose
    private String cust_id1;
    /**
     * cust_id2 and cust_id3 are independent of cust_id1, and nothing here requires all three to be
     * filled.
     */
    @SerializedName("cust_id2")
    @Expose
    private String cust_id2;
    @SerializedName("cust_id3")
    @Expose
    private String cust_id3;


    public String getProduct_code() {
        return product_code;
    }

    public void setProduct_code(String product_code) {
        this.product_code = product_code;
    }

    public String getCust_id1() {
        return cust_id1;
    }

    public void setCust_id1(String cust_id1) {
        this.cust_id1 = cust_id1;
    }

    public String getCust_id2() {
        return cust_id2;
    }

    public void setCust_id2(String cust_id2) {
        this.cust_id2 = cust_id2;
    }

    public String getCust_id3() {
        return cust_id3;
    }

    public void setCust_id3(String cust_id3) {
        this.cust_id3 = cust_id3;
    }
}
