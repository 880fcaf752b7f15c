/*
 * Holds a client id and secret and turns them into an application/json request body.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class DetachPost {

    @SerializedName("client_id")
    @Expose
    private String client_id;
    @SerializedName("client_secret")
    @Expose
    private String client_secret;

    public DetachPost() {
    }

    /**
     * A method, not a constructor, since it has a return type. It builds a fresh JSON object on
     * each call, and org.json leaves out any key whose value is null.
     */
    public RequestBody DetachPost(){
        JSONObject json = new JSONObject();
        json.put("client_id", client_id);
        json.put("client_secret", client_secret);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),json.toString());
        return requestBody;
    }
    
    public String getClientId() {
        return client_id;
    }

    public String getClientSecret() {
        return client_secret;
    }
    
    public void setClientId(String clientId) {
        this.client_id = clientId;
    }

    public void setClientSecret(String clientSecret) {
        this.client_secret = clientSecret;
    }

}
