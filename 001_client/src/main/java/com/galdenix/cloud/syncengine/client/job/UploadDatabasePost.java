/*
 * Holds the pieces of a multipart upload as OkHttp values. Six text parts are RequestBody values:
 * hash, email, cmp_name, problem, device_name and serial_number. The file is a MultipartBody.Part.
 * Each field carries Gson @SerializedName and @Expose with the same wire name as the field.
 */
package com.galdenix.cloud.syncengine.client.job;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UploadDatabasePost {

    @SerializedName("hash")
    @Expose
    private RequestBody hash;
    @SerializedName("email")
    @Expose
    private RequestBody email;
    @SerializedName("cmp_name")
    @Expose
    private RequestBody cmp_name;
    @SerializedName("problem")
    @Expose
    private RequestBody problem;
    @SerializedName("device_name")
    @Expose
    private RequestBody device_name;
    @SerializedName("serial_number")
    @Expose
    private RequestBody serial_number;
    /**
     * Unlike the RequestBody fields, a MultipartBody.Part carries its own part headers along with
     * its body.
     */
    @SerializedName("file")
    @Expose
    private MultipartBody.Part file;

    /**
     * The accessors do no checks or conversion; null is stored and returned as given.
     */
    public RequestBody getHash() {
        return hash;
    }

    public void setHash(RequestBody hash) {
        this.hash = hash;
    }

    public RequestBody getEmail() {
        return email;
    }

    public void setEmail(RequestBody email) {
        this.email = email;
    }

    public RequestBody getCmp_name() {
        return cmp_name;
    }

    public void setCmp_name(RequestBody cmp_name) {
        this.cmp_name = cmp_name;
    }

    public RequestBody getProblem() {
        return problem;
    }

    public void setProblem(RequestBody problem) {
        this.problem = problem;
    }

    public RequestBody getDevice_name() {
        return device_name;
    }

    public void setDevice_name(RequestBody device_name) {
        this.device_name = device_name;
    }

    public RequestBody getSerial_number() {
        return serial_number;
    }

    public void setSerial_number(RequestBody serial_number) {
        this.serial_number = serial_number;
    }

    public MultipartBody.Part getFile() {
        return file;
    }

    public void setFile(MultipartBody.Part file) {
        this.file = file;
    }
}
