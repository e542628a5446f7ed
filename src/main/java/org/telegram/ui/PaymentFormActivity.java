package org.telegram.ui;

import android.os.Bundle;

import org.telegram.ui.ActionBar.BaseFragment;

/**
 * The payment form of an invoice. Only the delegate type that PaymentFormDelegates takes is written
 * yet; nothing opens this screen so far.
 */
public class PaymentFormActivity extends BaseFragment {

    public interface PaymentFormActivityDelegate {
    }

    public PaymentFormActivity(Bundle args) {
        super(args);
    }
}
