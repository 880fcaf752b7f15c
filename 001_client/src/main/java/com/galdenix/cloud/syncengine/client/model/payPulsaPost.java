/*
 * Holds a product code, a mobile number and a ref1 string that Gson writes under the same
 * snake_case keys given in @SerializedName. The accessors only store and return values, with no
 * format or length checks, so any field never set stays null in the request.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class payPulsaPost {
    @SerializedName("product_code")
    @Expose
    private String product_code;
    @SerializedName("mobile")
    @Expose
    private String mobile;
    @SerializedName("ref1")
    @Expose
    private String ref1;

    public String getProduct_code() {
        return product_code;
    }

    public void setProduct_code(String product_code) {
        this.product_code = product_code;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getRef1() {
        return ref1;
    }

    public void setRef1(String ref1) {
        this.ref1 = ref1;
    }


}
