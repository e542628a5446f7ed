/*
 * Callback receiving a verification code once it has been fetched.
 */
package login.verify;

public interface CodeListener {

    void onGetCodeSuccess(String code);
}
