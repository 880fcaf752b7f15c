/*
 * Obtains fresh access and refresh tokens and saves them in SystemProperties. Each method reports
 * its outcome as a JSONObject with a boolean status and a message. ReloadAccessToken first posts
 * the stored token pair to the refresh endpoint. On a 403 it falls back to a full re-login, using
 * either device credentials from the CredsInfo dataset or the ListDatabase row flagged ischoose.
 * Every service is created with createServiceWOIntercept, and each success path writes both tokens
 * before calling persistProperties.
 */
package com.galdenix.cloud.syncengine.client.app;

import com.galdenix.bee.conf.SystemProperties;
import com.galdenix.beepos.bl.CredsInfo;
import com.galdenix.beepos.bl.ListDatabase;
import com.galdenix.cloud.syncengine.client.api.ApiProvider;
import com.galdenix.cloud.syncengine.client.api.iface.ApiDatabaseService;
import com.galdenix.cloud.syncengine.client.api.iface.LoginService;
import com.galdenix.cloud.syncengine.client.api.iface.RefreshTokenService;
import com.galdenix.cloud.syncengine.client.model.DatabasePost;
import com.galdenix.cloud.syncengine.client.model.LoginPost;
import com.galdenix.cloud.syncengine.client.model.RefreshTokenPost;
import com.galdenix.cloud.syncengine.client.util.BHelp;
import com.galdenix.lib.security.Hash;
import com.borland.dx.dataset.DataRow;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.Locate;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.openide.util.Exceptions;

import retrofit2.Call;
import retrofit2.Response;

public class TokenUtil {

    private static TokenUtil singleton;
    /**
     * Captured once, when the singleton is built; later reads use whatever row the shared DataSet
     * is positioned on at that time.
     */
    CredsInfo credsinfo = CredsInfo.getInstance();
    DataSet dscredsinfo = credsinfo.getDataSet();

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized TokenUtil getInstance() {
        if (singleton == null) {
            singleton = new TokenUtil();
        }
        return singleton;
    }

    /**
     * Reload the access token using the stored refresh token
     *
     * @return
     */
    public JSONObject ReloadAccessToken() {

        // Both the current access token and the refresh token are sent. A successful reply must
        // hold a data object with both new tokens; otherwise getJSONObject or getString throws,
        // and the catch below turns that into status false.
        SystemProperties props = SystemProperties.getDefault();

        JSONObject body = new JSONObject();
        RefreshTokenPost post = new RefreshTokenPost();
        post.setAccess_token(props.getSystemProperty("access_token"));
        post.setRefresh_token(props.getSystemProperty("refresh_token"));

        try {
            RefreshTokenService service = ApiProvider.getInstance().createServiceWOIntercept(RefreshTokenService.class);
            Call<ResponseBody> check = service.post(post);
            Response<ResponseBody> rspns = check.execute();
            if (rspns.isSuccessful() && rspns.body() != null) {
                String bodyStr = rspns.body().string();
                JSONObject json = new JSONObject(bodyStr).getJSONObject("data");
                // load access token baru
                props.putSystemProperty("access_token", json.getString("access_token"));
                props.putSystemProperty("refresh_token", json.getString("refresh_token"));
                props.persistProperties();

                body.put("status", true);
                body.put("message", "Reload akses token sukses!");

            } else if (rspns.code() == 403 && rspns.errorBody() != null) {
                // Only a 403 that has an error body leads to re-login; any other failure, such as
                // 401 or 500, reaches the last branch, which only reports the code.
                String errorStr = rspns.errorBody().string();
                JSONObject json = new JSONObject(errorStr);
                /**
                 * Cek reload token dengan tipe
                 */

                boolean hasCreds = (dscredsinfo.getRowCount() == 1) && (!dscredsinfo.getString("pin").isEmpty() || !dscredsinfo.getString("username").isEmpty());
                // hasCreds needs exactly one credentials row with a non-empty pin or username;
                // zero rows or several rows fall back to the chosen-database login.
                if (hasCreds) {
                    // Code 10008 with status false is handed back to the caller for confirmation
                    // instead of logging in; a missing status defaults to true, so both fields
                    // must be present.
                    if (!json.optBoolean("status", true) && json.optInt("code", 0) == 10008) {
                        body.put("status", false);
                        body.put("message", "User sedang dipakai, konfirmasi untuk memaksa login");
                        return body;
                    }

                    return ReloadRefreshTokenLoginDevice();

                } else {
                    return ReloadRefreshTokenChooseDB();
                }
            } else {
                // error lainnya
                body.put("status", false);
                body.put("message", "Gagal memuat token baru. Kode: " + rspns.code());

            }

        } catch (Exception ex) {
            // kembalikan status false
            body.put("status", false);
            // Exceptions from the network, from JSON parsing and from either re-login method
            // called above all end here with status false.
            body.put("message", "Terjadi kesalahan: " + ex.getMessage());

            return body;
        }

        return body;
    }

    /**
     * Logs in again with the account stored on the chosen ListDatabase row, decrypting its saved
     * password, and always sends force true.
     */
    public JSONObject ReloadRefreshTokenChooseDB() {
        SystemProperties props = SystemProperties.getDefault();

        JSONObject body = new JSONObject();
        ListDatabase listdb = ListDatabase.getInstance();
        DataSet dslistdb = listdb.getDataSet();

        ApiDatabaseService service = ApiProvider.getInstance()
                .createServiceWOIntercept(ApiDatabaseService.class);
        DatabasePost post = new DatabasePost();

        // A DataRow holding only the ischoose column makes locate compare that one column; on a
        // match, the dataset cursor sits on that row, which the getString calls below read.
        DataRow lookupRow = new DataRow(dslistdb, "ischoose");

        lookupRow.setBoolean("ischoose", true);
        // locate the first chosen database row
        if (dslistdb.locate(lookupRow, Locate.FIRST)) {
            String decryptPassword = Hash.decryptPassword(dslistdb.getString("password"));
            post.setUsername(dslistdb.getString("email"));
            post.setPassword(decryptPassword);
            post.setDbname(dslistdb.getString("dbname"));
            post.setDbhost(dslistdb.getString("dbhost"));
            post.setJasperhost(dslistdb.getString("jasperhost"));
            post.setSerial_number(dslistdb.getString("serial_number"));
            post.setForce(true);
            try {
                Call<ResponseBody> check = service.validate(post);
                Response<ResponseBody> rspns = check.execute();
                if (rspns.isSuccessful() && rspns.body() != null) {
                    String bodyStr = rspns.body().string();
                    JSONObject json = new JSONObject(bodyStr);
                    int code = json.optInt("code", 0);

                    // Code 2001 counts as failure even inside a 2xx reply, and the code is
                    // returned under the key "body".
                    if (code == 2001) {
                        body.put("status", false);
                        body.put("body", code);
                        body.put("message", json.optString("message", "Token tidak valid"));
                    } else {
                        // Because of the optString defaults, a data object that lacks a token
                        // stores an empty string instead of failing.
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            props.putSystemProperty("access_token", data.optString("access_token", ""));
                            props.putSystemProperty("refresh_token", data.optString("refresh_token", ""));
                            props.persistProperties();
                            body.put("status", true);
                            body.put("message", "Reload akses token sukses!");
                        } else {
                            body.put("status", false);
                            body.put("message", "Data token tidak ditemukan.");
                        }
                    }

                } else {
                    // Kalau gagal → baca error body
                    String errorStr = rspns.errorBody() != null ? rspns.errorBody().string() : "";
                    // With no error body, the empty string makes the JSONObject constructor throw;
                    // the generic catch below then reports status false.
                    JSONObject errorJson = new JSONObject(errorStr);
                    body.put("status", false);
                    body.put("message", errorJson.optString("message", "Terjadi kesalahan tidak diketahui."));


                }

            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
                body.put("status", false);
                body.put("message", ex.getMessage());

            } catch (Exception ex) {
                body.put("status", false);
                body.put("message", "Terjadi kesalahan: " + ex.getMessage());
            }
        } else {
            // No row has ischoose set, so the method fails without making any network call.
            body.put("status", false);
            body.put("message", "Database yang dipilih tidak ditemukan. Silakan install ulang Beepos Anda");
        }
        return body;
    }

    /**
     * Logs in as the device from the current CredsInfo row with type BPD and force true, sending
     * the stored client id, secret, cashier id and serial number.
     */
    public JSONObject ReloadRefreshTokenLoginDevice() {
        SystemProperties props = SystemProperties.getDefault();

        JSONObject body = new JSONObject();
        LoginPost loginpost = new LoginPost();

        loginpost.setValidator_json(new JSONObject());
        loginpost.setClient_id(dscredsinfo.getString("client_id"));
        loginpost.setClient_secret(dscredsinfo.getString("client_secret"));
        loginpost.setCashierId(dscredsinfo.getLong("cashier_id"));
        loginpost.setSerial_number(dscredsinfo.getString("serial_number"));
        loginpost.setType("BPD");
        loginpost.setForce(true);

        // When BHelp.isNotNullOrEmpty accepts the pin, only the pin is sent; otherwise the
        // username and decrypted password are sent instead.
        if (BHelp.isNotNullOrEmpty(dscredsinfo.getString("pin"))) {
            loginpost.setPin(dscredsinfo.getString("pin"));
        } else {
            loginpost.setUsername(dscredsinfo.getString("username"));
            loginpost.setPassword(Hash.decryptPassword(dscredsinfo.getString("password")));
        }

        LoginService service = ApiProvider.getInstance().createServiceWOIntercept(LoginService.class);

        try {
            Call<ResponseBody> check = service.post(loginpost.getBody());
            Response<ResponseBody> rspns = check.execute();

            if (rspns.isSuccessful() && rspns.body() != null) {
                JSONObject json = new JSONObject(rspns.body().string());

                // Codes 1002 and 2001 inside a 2xx reply are both reported as failure, with the
                // code copied under the key "code"; any other reply must carry data with both
                // tokens.
                if (json.has("code") && json.getInt("code") == 1002) {
                    body.put("status", false);
                    body.put("code", json.getInt("code"));
                    body.put("message", json.getString("message"));
                } else {
                    if (json.has("code") && json.getInt("code") == 2001) {
                        body.put("status", false);
                        body.put("code", json.getInt("code"));
                        body.put("message", json.getString("message"));
                    } else {
                        json = json.getJSONObject("data");
                        props.putSystemProperty("access_token", json.getString("access_token"));
                        props.putSystemProperty("refresh_token", json.getString("refresh_token"));
                        props.persistProperties();

                        body.put("status", true);
                        body.put("message", "Reload akses token sukses!");
                    }
                }
            } else {
                // On a non-2xx reply, the error body's message field becomes the returned message.
                JSONObject json = new JSONObject(rspns.errorBody().string());
                body.put("status", false);
                body.put("message", json.getString("message"));
            }

        } catch (IOException ex) {
            // An I/O failure is logged through Exceptions.printStackTrace and reported with the
            // exception's toString as the message.
            Exceptions.printStackTrace(ex);
            body.put("status", false);
            body.put("message", ex.toString());
        }
        return body;
    }
}
