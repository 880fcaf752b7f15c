/*
 * Sign-in request body, assembled through setters and written as one flat object of seven keys.
 * The accessor names mirror the snake_case fields (getSerial_number, isForce), so bean-based
 * writers produce the same keys as the @SerializedName annotations. The six String fields can be
 * null when unset. Gson skips nulls by default, whereas Jackson writes them unless told otherwise.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the choose-database sign-in. The password is sent decrypted.
 */
public class DatabasePost {
    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("password")
    @Expose
    private String password;
    @SerializedName("dbname")
    @Expose
    private String dbname;
    @SerializedName("dbhost")
    @Expose
    private String dbhost;
    @SerializedName("jasperhost")
    @Expose
    private String jasperhost;
    @SerializedName("serial_number")
    @Expose
    private String serial_number;
    /**
     * A primitive boolean, so force is always present in the JSON and is false unless a caller
     * sets it.
     */
    @SerializedName("force")
    @Expose
    private boolean force;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDbname() {
        return dbname;
    }

    public void setDbname(String dbname) {
        this.dbname = dbname;
    }

    public String getDbhost() {
        return dbhost;
    }

    public void setDbhost(String dbhost) {
        this.dbhost = dbhost;
    }

    public String getJasperhost() {
        return jasperhost;
    }

    public void setJasperhost(String jasperhost) {
        this.jasperhost = jasperhost;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

}
