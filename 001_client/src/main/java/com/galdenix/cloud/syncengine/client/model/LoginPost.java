/*
 * Builds the JSON body for a login request. Gson annotations mark the fields, but buildJson writes
 * its own org.json object, putting the credentials, type and force at the top level and device and
 * user details inside the nested validator_json and payload_json objects. Those two objects have
 * to be set before setDevice_name, setSerial_number, setCashierId, setDevice_version or
 * setNameUser is called, because each of those setters writes into one of them and fails with a
 * NullPointerException while it is still null. getBody wraps the result of buildJson as an OkHttp
 * request body.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class LoginPost {

    @SerializedName("client_id")
    @Expose
    private String client_id;
    @SerializedName("client_secret")
    @Expose
    private String client_secret;
    @SerializedName("pin")
    @Expose
    private String pin;
    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("password")
    @Expose
    private String password;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("force")
    @Expose
    private boolean force;
    /**
     * Receives device_name, serial_number and cashier_id from their setters; it stays null until
     * setValidator_json is called.
     */
    @SerializedName("validator_json")
    @Expose
    private JSONObject validator_json;
    /**
     * Receives device_version and name_user from their setters; it stays null until
     * setPayload_json is called.
     */
    @SerializedName("payload_json")
    @Expose
    private JSONObject payload_json;
    /**
     * buildJson sends device_name, serial_number, device_version and name_user only inside the
     * nested objects, never as top-level keys.
     */
    @SerializedName("device_name")
    @Expose
    private String device_name;
    @SerializedName("serial_number")
    @Expose
    private String serial_number;
    @SerializedName("device_version")
    @Expose
    private String device_version;
    @SerializedName("name_user")
    @Expose
    private String name_user;

    /**
     * @return The client_id
     */
    public String getClient_id() {
        return client_id;
    }

    /**
     * @param client_id The client_id
     */
    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    /**
     * @return The client_secret
     */
    public String getClient_secret() {
        return client_secret;
    }

    /**
     * @param client_secret The client_secret
     */
    public void setClient_secret(String client_secret) {
        this.client_secret = client_secret;
    }


    /**
     * @return The pin
     */
    public String getPin() {
        return pin;
    }

    /**
     * @param pin The pin
     */
    public void setPin(String pin) {
        this.pin = pin;
    }

    /**
     * @return The username
     */
    public String getUsername() {
        return username;
    }

    /**
     * @param username The username
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * @return The password
     */
    public String getPassword() {
        return password;
    }

    /**
     * @param password The password
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return The type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type The type
     */
    public void setType(String type) {
        this.type = type;
    }



    public JSONObject getValidator_json() {
        return validator_json;
    }
    /**
     * This replaces the whole object, so keys that setters put into an earlier validator_json are
     * lost; call it before the device setters.
     */
    public void setValidator_json(JSONObject validator_json) {
        this.validator_json = validator_json;
    }
    public JSONObject getPayload_json() {
        return payload_json;
    }
    public void setPayload_json(JSONObject payload_json) {
        this.payload_json = payload_json;
    }
    public String getDevice_name() {
        return device_name;
    }
    public void setDevice_name(String device_name) {
        this.device_name = device_name;

        // With org.json, putting a null value removes the key instead of storing a JSON null.
        validator_json.put("device_name", device_name);
    }

    public String getSerial_number() {
        return serial_number;
    }
    /**
     * Cashier id has no field or getter; it exists only as the cashier_id key in validator_json.
     */
    public void setCashierId(Long cashier_id) {
        validator_json.put("cashier_id", cashier_id);
    }


    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
        validator_json.put("serial_number", serial_number);
    }

    public String getDevice_version() {
        return device_version;
    }
    public void setDevice_version(String device_version) {
        this.device_version = device_version;

        // Same pattern as setDevice_name, but it writes into payload_json, so payload_json must
        // already be set.
        payload_json.put("device_version", device_version);
    }
    public String getNameUser() {
        return name_user;
    }
    public void setNameUser(String name_user) {
        this.name_user = name_user;

        // A null name_user removes the name_user key from payload_json.
        payload_json.put("name_user", name_user);
    }


    public boolean isForce() {
        return force;
    }
    public void setForce(boolean force) {
        this.force = force;
    }

    /**
     * Builds a new JSONObject on each call from the current field values. Example: with username
     * "a" and password null, the else branch runs, so username is written, the null password adds
     * no key, and pin is left out.
     */
    public JSONObject buildJson(){
        JSONObject jo = new JSONObject();

        jo.put("client_id",client_id);
        jo.put("client_secret",client_secret);

        // PIN login when no username/password credentials are set
        if( this.username==null && this.password==null ){
            // This branch runs only when both are null; a single credential that is set is enough
            // to take the else branch and drop the pin even if one was given.
            jo.put("pin",pin);
        }else{
            jo.put("username",username);
            jo.put("password",password);
        }

        // If either nested object was never set, putting null leaves its key out of the body.
        jo.put("payload_json", payload_json);
        jo.put("validator_json", validator_json);
        jo.put("type",type);
        // force is a primitive, so it is always written and defaults to false.
        jo.put("force",force);

        return jo;
    }

    public RequestBody getBody(){
        // Calls buildJson again, so the body reflects the field values at the moment getBody is
        // called.
        return RequestBody.create(MediaType.parse("application/json"), buildJson().toString());
    }
}
