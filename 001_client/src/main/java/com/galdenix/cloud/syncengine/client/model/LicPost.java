/*
 * Carries an email and three device strings that Gson writes under the keys email, deviceinfo,
 * devicetype and deviceversion. The getters and setters only store and return values with no
 * validation, so any field never set stays null. The deviceversion accessors sit apart from the
 * others but behave the same way.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LicPost {
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("deviceinfo")
    @Expose
    private String deviceinfo;
    @SerializedName("devicetype")
    @Expose
    private String devicetype;
    @SerializedName("deviceversion")
    @Expose
    private String deviceversion;

    /**
     * 
     * @return
     *     The email
     */
    public String getEmail() {
        return email;
    }

    /**
     * 
     * @param email
     *     The email
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * 
     * @return
     *     The deviceinfo
     */
    public String getDeviceinfo() {
        return deviceinfo;
    }
    public String getDeviceversion() {
        return deviceversion;
    }

    /**
     * 
     * @param deviceinfo
     *     The deviceinfo
     */
    public void setDeviceinfo(String deviceinfo) {
        this.deviceinfo = deviceinfo;
    }

    /**
     * 
     * @return
     *     The devicetype
     */
    public String getDevicetype() {
        return devicetype;
    }

    /**
     * 
     * @param devicetype
     *     The devicetype
     */
    public void setDevicetype(String devicetype) {
        this.devicetype = devicetype;
    }
    public void setDeviceversion(String deviceversion) {
        this.deviceversion = deviceversion;
    }

}
