/*
 * Holds a license string and device info as a bean. Gson maps the two fields to the JSON keys
 * license and deviceinfo, and both stay null until set.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckLicPost {
    @SerializedName("license")
    @Expose
    private String license;
    @SerializedName("deviceinfo")
    @Expose
    private String deviceinfo;

    public CheckLicPost() {
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getDeviceinfo() {
        return deviceinfo;
    }

    public void setDeviceinfo(String deviceinfo) {
        this.deviceinfo = deviceinfo;
    }
    
}
