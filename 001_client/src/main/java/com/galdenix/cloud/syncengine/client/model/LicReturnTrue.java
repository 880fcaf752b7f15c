/*
 * Maps a Gson response with a status flag and a nested Data object that holds a serial number and
 * an expiry string. Both are read through plain getters, and the setters exist only to fill the
 * object by hand.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LicReturnTrue {
    /**
     * Boxed Boolean, so a response without the status key leaves it null, and unboxing it directly
     * would then throw.
     */
    @SerializedName("status")
    @Expose
    private Boolean status;
    @SerializedName("data")
    @Expose
    private Data data;

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {

        @SerializedName("serial_number")
        @Expose
        private String serial_number;
        /**
         * expdate stays raw text; no date parsing or format check happens in this class.
         */
        @SerializedName("expdate")
        @Expose
        private String expdate;

        /**
         * 
         * @return
         *     The serial_number
         */
        public String getSerial_number() {
            return serial_number;
        }

        /**
         * 
         * @param serial_number
         *     The serial_number
         */
        public void setSerial_number(String serial_number) {
            this.serial_number = serial_number;
        }

        /**
         * 
         * @return
         *     The expdate
         */
        public String getExpdate() {
            return expdate;
        }

        /**
         * 
         * @param expdate
         *     The expdate
         */
        public void setExpdate(String expdate) {
            this.expdate = expdate;
        }

    }
}
