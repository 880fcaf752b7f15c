/*
 * Nested reply holder with no setters: deserialization fills the outer data field and then the
 * three inner fields. The JSON is therefore an object whose "data" key holds another object with
 * its own text "data".
 */
package com.galdenix.cloud.syncengine.client.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the licence check. Everything the callers read sits inside "data": the licence status,
 * its expiry date as yyyy-MM-dd text and, for an expired licence, the server's message.
 */
public class CheckLicReturn {
    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Non-static inner class, as in LicReturnTrue.
     */
    public class Data {

        /**
         * Boxed, so a missing status reads as null; check it before unboxing.
         */
        @SerializedName("status")
        @Expose
        private Boolean status;
        @SerializedName("expdate")
        @Expose
        private String expdate;
        @SerializedName("data")
        @Expose
        private String data;

        public Boolean getStatus() {
            return status;
        }

        public String getExpdate() {
            return expdate;
        }

        public String getData() {
            return data;
        }

    }
}
