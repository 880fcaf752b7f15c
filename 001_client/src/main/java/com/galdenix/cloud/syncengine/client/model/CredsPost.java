/*
 * Builds the JSON request body for a credentials call from email, type, force and a nested
 * validator_json object. The serial-number and cashier setters also copy their values into
 * validator_json. setValidator_json must therefore be given a non-null object before them, or they
 * throw NullPointerException. getBody sends only email, validator_json, type and force, so the
 * serial number and cashier id reach the server only inside validator_json.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class CredsPost {

    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("serial_number")
    @Expose
    private String serial_number;
    @SerializedName("cashier_id")
    @Expose
    private Long cashier_id;
    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("validator_json")
    @Expose
    private JSONObject validator_json;
    @SerializedName("force")
    @Expose
    private boolean force;



    public CredsPost() {
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
        this.validator_json.put("serial_number", serial_number);
    }

    /**
     * Writes only into validator_json and leaves the cashier_id field unchanged.
     */
    public void setCashierId(long cashierId){
        this.validator_json.put("cashier_id", cashierId);
    }

    public Long getCashier_id() {
        return cashier_id;
    }

    public void setCashier_id(Long cashier_id) {
        this.cashier_id = cashier_id;
        this.validator_json.put("cashier_id", cashier_id);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public JSONObject getValidator_json() {
        return validator_json;
    }

    public void setValidator_json(JSONObject validator_json) {
        this.validator_json = validator_json;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public JSONObject buildJson(){
        JSONObject jo = new JSONObject();
        // org.json drops a key whose value is null, so an unset email or type is left out of the
        // body.
        jo.put("email", email);
        jo.put("validator_json", validator_json);
        jo.put("type", type);
        jo.put("force", force);

        return jo;
    }

    public RequestBody getBody(){
        // Serializes the object from buildJson as application/json text.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),buildJson().toString());
        return requestBody;
    }


}
