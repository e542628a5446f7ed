/*
 * Declares the temporary SMS verification-code endpoints: one fetches a code, the other clears it.
 */
package login.verify;

import com.lanmerex.login.autologin.CleanVerifyCodeResponse;
import com.lanmerex.login.autologin.GetVerifyCodeRequest;
import com.lanmerex.login.autologin.GetVerifyCodeResponse;

import retrofit2.http.Body;
import retrofit2.http.POST;

import retrofit2.Call;

public interface VerifyCodeApi {

    @POST("/temp/sms/get")
    Call<GetVerifyCodeResponse> getVerifyCode(@Body GetVerifyCodeRequest request);

    /**
     * Clearing reuses the GetVerifyCodeRequest body type, so it takes the same fields as fetching.
     */
    @POST("/temp/sms/clean")
    Call<CleanVerifyCodeResponse> cleanVerifyCode(@Body GetVerifyCodeRequest request);

}
