/*
 * Parcelable creator that maps an int from the parcel to an ErrorCode. An unsupported code becomes
 * an IllegalArgumentException.
 */
package com.google.android.gms.fido.fido2.api.common;

import android.os.Parcel;
import android.os.Parcelable;

public final class OooO0oo implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        try {
            return ErrorCode.OooO0O0(parcel.readInt());
        } catch (ErrorCode.UnsupportedErrorCodeException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public final Object[] newArray(int i) {
        return new ErrorCode[i];
    }
}
