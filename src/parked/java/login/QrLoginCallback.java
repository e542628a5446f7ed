/*
 * Callbacks a QR login bottom sheet reports through: timeout, waiting for a scan, password needed
 * or wrong, and success with the authorization and analytics data.
 */
package login;

import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_account;

public interface QrLoginCallback {

    public void onLoginTimeOut(QrLoginBottomSheet sheet);

    public void onQrLoginWaiting(QrLoginBottomSheet sheet, long codeExpires);

    public void onQrPasswordRequired(QrLoginBottomSheet sheet, long codeExpires, TL_account.Password password);

    public void onQrPasswordError(QrLoginBottomSheet sheet, long codeExpires);

    public void onSuccess(QrLoginBottomSheet sheet, TLRPC.TL_auth_authorization authorization, long codeExpires, LoginAnalytics analytics, long startTime);
}
