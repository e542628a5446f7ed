/*
 * Declares upload endpoints, each mapping a request path to a method that takes a JSON request
 * body; generate returns Object and takes a continuation instead of returning an ApiCall.
 */
package com.lanmerex.TmExtApp.api.upload;

import coroutine.Continuation2;

import call.ApiCall;

import http.RequestBody2;
import http.RequestPath;

import org.json.JSONObject;

public interface UploadService {

    @RequestPath("/upload/custom_auth")
    ApiCall<CustomAuthJson> getCustomAuth(@RequestBody2 JSONObject jsonObject);


    /**
     * This shares its path and body with getCustomAuth but reads the response as OSSToken.
     */
    @RequestPath("/upload/custom_auth")
    ApiCall<OSSToken> getOssToken(@RequestBody2 JSONObject jsonObject);

    @RequestPath("/upload/gen")
    Object generate(@RequestBody2 JSONObject jsonObject, Continuation2<? super JSONObject> continuation);


    @RequestPath("/upload/oss_config")
    ApiCall<OSSTokenJson> getOssConfig(@RequestBody2 JSONObject jsonObject);


    @RequestPath("/user/upload_client_log")
    ApiCall<UploadRepository.CommonResponse> uploadClientLog(@RequestBody2 JSONObject jsonObject);
}
