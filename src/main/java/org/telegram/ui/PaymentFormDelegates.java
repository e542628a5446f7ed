/*
 * Holds static, empty default bodies for the payment form delegate's callbacks. Each one takes the
 * delegate as its first argument and ignores every argument, so calling it has no effect.
 */
package org.telegram.ui;

import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_account;

public abstract class PaymentFormDelegates {
    public static void onPasswordUpdated(PaymentFormActivity.PaymentFormActivityDelegate delegate, TL_account.Password password) {
    }

    public static void onRequestedInfoValidated(PaymentFormActivity.PaymentFormActivityDelegate delegate, TLRPC.TL_payments_validateRequestedInfo info) {
    }

    /**
     * Always returns false, whatever credentials or flags are passed.
     */
    public static boolean onPaymentCredentialsSelected(PaymentFormActivity.PaymentFormActivityDelegate delegate, String value, String otherValue, boolean enabled, TLRPC.TL_inputPaymentCredentialsGooglePay googlePay, TLRPC.TL_paymentSavedCredentialsCard card) {
        return false;
    }

    public static void onPaymentCancelled(PaymentFormActivity.PaymentFormActivityDelegate delegate) {
    }
}
