/*
 * Retrofit definition of one multipart POST that sends a single file part and returns the raw
 * response body.
 */
package com.talnenex.imhc_android.jcb.support.upload;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface UploadService {
    @Multipart
    @POST("/AuthorizedUpload/upload")
    Call<ResponseBody> upload(@Part MultipartBody.Part file);
}
