/*
 * Extends the inquiry body, so one payment object carries the inquiry fields plus the three below.
 * Those three are all Strings, so any of them left unset is null and is dropped by the
 * @JsonInclude rule.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the bill inquiry and payment: the inquiry's fields plus amount and references. The
 * customer id goes to cust_id1 or cust_id2 and only the payment sets ref1 and ref2, so null fields
 * are left out of the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PayTagihanPost extends InqTagihanPost {
    /**
     * The amount is text, not a number, so it goes out exactly as the caller formatted it:
     * "150000" stays a quoted string in the JSON.
     */
    @SerializedName("amount")
    @Expose
    private String amount;
    @SerializedName("ref1")
    @Expose
    private String ref1;
    @SerializedName("ref2")
    @Expose
    private String ref2;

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
