package com.galdenix.cloud.syncengine.client.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the device activation, in the shape LicReturnTrue shows for the licence: "status" and
 * "data" with the serial number and the expiry date as text.
 */
public class LicReturn {
    @SerializedName("status")
    @Expose
    private Boolean status;
    @SerializedName("data")
    @Expose
    private Data data;

    public Boolean getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public class Data {

        @SerializedName("serial_number")
        @Expose
        private String serial_number;
        @SerializedName("expdate")
        @Expose
        private String expdate;

        public String getSerial_number() {
            return serial_number;
        }

        public String getExpdate() {
            return expdate;
        }

    }
}
