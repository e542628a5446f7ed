/*
 * Declares two HTTP endpoints for verification codes, both sending a GetVerifyCodeRequest as the
 * body. One fetches a code and the other clears it, and each returns an ApiCall that wraps its own
 * response type.
 */
package app.login2;

import com.lanmerex.login.autologin.CleanVerifyCodeResponse;
import com.lanmerex.login.autologin.GetVerifyCodeRequest;
import com.lanmerex.login.autologin.GetVerifyCodeResponse;

import httpapi.Body;
import httpapi.Endpoint;
import httpcall.ApiCall;

public interface VerifyCodeApi {

    @Endpoint("/temp/sms/get")
    ApiCall<GetVerifyCodeResponse> getVerifyCode(@Body GetVerifyCodeRequest request);

    @Endpoint("/temp/sms/clean")
    ApiCall<CleanVerifyCodeResponse> cleanVerifyCode(@Body GetVerifyCodeRequest request);
}
