/*
 * Declares the temporary SMS verification-code endpoints: one fetches a code, the other clears it.
 */
package login.verify;

import com.lanmerex.login.autologin.CleanVerifyCodeResponse;
import com.lanmerex.login.autologin.GetVerifyCodeRequest;
import com.lanmerex.login.autologin.GetVerifyCodeResponse;

import app.network.http.RequestBody;
import app.network.http.RequestPath;

import app.network.ApiCall;

public interface VerifyCodeApi {

    @RequestPath("/temp/sms/get")
    ApiCall<GetVerifyCodeResponse> getVerifyCode(@RequestBody GetVerifyCodeRequest request);

    /**
     * Clearing reuses the GetVerifyCodeRequest body type, so it takes the same fields as fetching.
     */
    @RequestPath("/temp/sms/clean")
    ApiCall<CleanVerifyCodeResponse> cleanVerifyCode(@RequestBody GetVerifyCodeRequest request);

}
