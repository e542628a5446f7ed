/*
 * The backend's temporary SMS box for the demo numbers that sign in on their own (PhoneNumManager):
 * fetch the code waiting for a number, and take it so it is not read twice.
 */
package com.lanmerex.login.autologin;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LoginCodeApi {

    @POST("/temp/sms/get")
    Call<GetVerifyCodeResponse> getVerifyCode(@Body GetVerifyCodeRequest request);

    @POST("/temp/sms/clean")
    Call<CleanVerifyCodeResponse> cleanCode(@Body GetVerifyCodeRequest request);
}
