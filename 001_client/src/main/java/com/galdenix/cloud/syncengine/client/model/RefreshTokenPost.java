/*
 * Request body pairing the two tokens, both written as strings under access_token and
 * refresh_token. The getters mirror those names, so bean-based writers yield the same keys. A null
 * token is skipped under Gson's defaults, so that key is then missing from the body.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the token refresh: the current access token and the refresh token.
 */
public class RefreshTokenPost {
    @SerializedName("access_token")
    @Expose
    private String access_token;
    @SerializedName("refresh_token")
    @Expose
    private String refresh_token;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

}
