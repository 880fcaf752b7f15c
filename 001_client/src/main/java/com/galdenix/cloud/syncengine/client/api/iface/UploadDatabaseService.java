/*
 * Retrofit calls for sending a database file. validateHash posts a CheckHashCodePost to
 * dbpos/cekhash, and three multipart variants post to dbpos/upload, differing in how the form
 * fields are given and what they return.
 */
package com.galdenix.cloud.syncengine.client.api.iface;

import com.galdenix.cloud.syncengine.client.model.CheckHashCodePost;
import com.galdenix.cloud.syncengine.client.model.UploadDatabaseReturn;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public interface UploadDatabaseService {

    @POST("dbpos/cekhash")
    Observable<UploadDatabaseReturn> validateHash(@Body CheckHashCodePost body);

    /**
     * Each map entry becomes a form part named by its key. The unnamed file part must carry its
     * own name, for example through MultipartBody.Part.createFormData.
     */
    @Multipart
    @POST("dbpos/upload")
    Observable<UploadDatabaseReturn> upload(
            @PartMap Map<String, RequestBody> map,
            @Part MultipartBody.Part file
    );

    @Multipart
    @POST("dbpos/upload")
    Call<ResponseBody> upload2(
            @PartMap Map<String, RequestBody> map,
            @Part MultipartBody.Part file
    );
    
    /**
     * Names the six text fields one by one instead of using a map; Retrofit skips any field passed
     * as null.
     */
    @Multipart
    @POST("dbpos/upload")
    Call<UploadDatabaseReturn> upload1(
            @Part("hash") RequestBody hash,
            @Part("email") RequestBody email,
            @Part("cmp_name") RequestBody cmp_name,
            @Part("problem") RequestBody problem,
            @Part("device_name") RequestBody device_name,
            @Part("serial_number") RequestBody serial_number,
            @Part MultipartBody.Part file
    );
}
