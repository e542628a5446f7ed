/*
 * Declares the upload service endpoints: each method is bound to a path by @Endpoint and sends its
 * JSONObject argument as the request body.
 */
package com.lanmerex.TmExtApp.api.upload;

import coroutines.Continuation2;

import http.Endpoint;

import http.Body;

import org.json.JSONObject;

import network.ApiCall;

public interface UploadApi {
    @Endpoint("/upload/gen")
    Object generateUpload(@Body JSONObject params, Continuation2<? super JSONObject> continuation);

    @Endpoint("/upload/oss_config")
    ApiCall<OSSTokenJson> fetchOssConfig(@Body JSONObject params);

    /**
     * Shares its path with fetchCustomAuth; only the declared response type differs.
     */
    @Endpoint("/upload/custom_auth")
    ApiCall<OSSToken> fetchOssToken(@Body JSONObject params);

    @Endpoint("/upload/custom_auth")
    ApiCall<CustomAuthJson> fetchCustomAuth(@Body JSONObject params);

    @Endpoint("/user/upload_client_log")
    ApiCall<UploadRepository.CommonResponse> uploadClientLog(@Body JSONObject params);
}
