/*
 * Declares upload endpoints, each mapping a request path to a method that takes a JSON request
 * body; generate returns Object and takes a continuation instead of returning an ApiCall.
 */
package com.lanmerex.TmExtApp.api.upload;

import kotlin.coroutines.Continuation;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.POST;

import org.json.JSONObject;

public interface UploadService {

    @POST("/upload/custom_auth")
    Call<CustomAuthJson> getCustomAuth(@Body JSONObject jsonObject);


    /**
     * This shares its path and body with getCustomAuth but reads the response as OSSToken.
     */
    @POST("/upload/custom_auth")
    Call<OSSToken> getOssToken(@Body JSONObject jsonObject);

    @POST("/upload/gen")
    Object generate(@Body JSONObject jsonObject, Continuation<? super JSONObject> continuation);


    @POST("/upload/oss_config")
    Call<OSSTokenJson> getOssConfig(@Body JSONObject jsonObject);


    @POST("/user/upload_client_log")
    Call<UploadRepository.CommonResponse> uploadClientLog(@Body JSONObject jsonObject);
}
