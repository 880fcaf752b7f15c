package com.galdenix.cloud.syncengine.client.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the bill inquiry and payment. The customer id goes to cust_id1 or cust_id2 and
 * only the payment sets ref1 and ref2, so null fields are left out of the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PayTagihanPost {
    @SerializedName("product_code")
    @Expose
    private String product_code;
    @SerializedName("cust_id1")
    @Expose
    private String cust_id1;
    @SerializedName("cust_id2")
    @Expose
    private String cust_id2;
    @SerializedName("amount")
    @Expose
    private String amount;
    @SerializedName("ref1")
    @Expose
    private String ref1;
    @SerializedName("ref2")
    @Expose
    private String ref2;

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

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getRef1() {
        return ref1;
    }

    public void setRef1(String ref1) {
        this.ref1 = ref1;
    }

    public String getRef2() {
        return ref2;
    }

    public void setRef2(String ref2) {
        this.ref2 = ref2;
    }

}
