/*
 * Holds a cashier id, serial number and device info as a plain bean. Gson maps each field to the
 * snake_case JSON key named in its annotation, and every field stays null until its setter is
 * called.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActiveCashierPost {
    @SerializedName("cashier_id")
    @Expose
    private Long cashier_id;
    @SerializedName("serial_number")
    @Expose
    private String serial_number;
    @SerializedName("device_info")
    @Expose
    private String device_info;

    public ActiveCashierPost() {
    }

    public void setCashier_id(Long cashier_id) {
        this.cashier_id = cashier_id;
    }

    public Long getCashier_id() {
        return cashier_id;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public String getDevice_info() {
        return device_info;
    }

    public void setDevice_info(String device_info) {
        this.device_info = device_info;
    }
    
}
