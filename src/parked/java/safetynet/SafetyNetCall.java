/*
 * Binds SafetyNet calls to SafetyNet.API, and OooO00o casts any object it gets to OooOO0O before
 * passing it to OooOO0.
 */
package safetynet;

import safetynet2.SafetyNet;

public abstract class SafetyNetCall extends com.google.android.gms.common.api.internal.OooO0Oo_2 {
    public SafetyNetCall(com.google.android.gms.common.api.OooO0o0_2 client) {
        super(SafetyNet.API, client);
    }

    @Override
    public final void OooO00o(Object obj) {
        super.OooOO0((com.google.android.gms.common.api.OooOO0O) obj);
    }
}
