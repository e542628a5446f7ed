/*
 * Wraps the PhoneAccountHandle constructor, pairing a ComponentName with a string id to name a
 * telecom account.
 */
package org.telegram.messenger.voip;

import android.content.ComponentName;
import android.telecom.PhoneAccountHandle;

public abstract class PhoneAccountHandleFactory {

    public static PhoneAccountHandle createPhoneAccountHandle(ComponentName componentName, String handleId) {
        return new PhoneAccountHandle(componentName, handleId);
    }
}
