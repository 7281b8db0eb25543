/*
 * Retrofit declarations of two synchronous form-encoded POSTs to /qiniu/upload that fetch a Qiniu
 * upload token for a bucket, the second also sending a key.
 */
package com.liulishuo.block.qiniu.api;

import app.UploadTokenResponse;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface APIService {
    /**
     * 获取七牛的上传 token
     */
    @POST("/qiniu/upload")
    @FormUrlEncoded
    UploadTokenResponse getUpLoadToken(@Field("bucket") String bucket);

    /**
     * 获取七牛的上传 token
     */
    @POST("/qiniu/upload")
    @FormUrlEncoded
    UploadTokenResponse getUpLoadToken(@Field("bucket") String bucket, @Field("key") String key);
}
