/*
 * Parcelable creator that rebuilds an AttestationConveyancePreference from a string in the parcel.
 * An unsupported value surfaces as a RuntimeException that wraps the checked exception.
 */
package com.google.android.gms.fido.fido2.api.common;

import android.os.Parcel;
import android.os.Parcelable;

public final class OooO0o implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        try {
            return AttestationConveyancePreference.OooO00o(parcel.readString());
        } catch (AttestationConveyancePreference.UnsupportedAttestationConveyancePreferenceException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public final Object[] newArray(int i) {
        return new AttestationConveyancePreference[i];
    }
}
