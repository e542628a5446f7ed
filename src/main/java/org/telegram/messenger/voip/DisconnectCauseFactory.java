package org.telegram.messenger.voip;

import android.telecom.DisconnectCause;

public abstract class DisconnectCauseFactory {

    /**
     * Passes the code straight to the platform constructor with no range check.
     */
    public static DisconnectCause createDisconnectCause(int code) {
        return new DisconnectCause(code);
    }
}
