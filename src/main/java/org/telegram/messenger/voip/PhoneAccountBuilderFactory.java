/*
 * Returns a fresh android.telecom PhoneAccount.Builder for the given handle and label, for callers
 * to finish configuring and build.
 */
package org.telegram.messenger.voip;

import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;

public abstract class PhoneAccountBuilderFactory {
    public static PhoneAccount.Builder createPhoneAccountBuilder(PhoneAccountHandle handle, CharSequence productLabel) {
        return new PhoneAccount.Builder(handle, productLabel);
    }
}
