/*
 * A single callback that delivers the verification code string once it has been fetched.
 */
package app.login2;

public interface VerifyCodeCallback {
    void onGetCodeSuccess(String verifyCode);
}
