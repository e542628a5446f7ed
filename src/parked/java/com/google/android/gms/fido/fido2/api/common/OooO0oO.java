/*
 * Parcelable creator that rebuilds a COSEAlgorithmIdentifier from an int in the parcel. An
 * unsupported identifier is rethrown as a RuntimeException that wraps the original.
 */
package com.google.android.gms.fido.fido2.api.common;

import android.os.Parcel;
import android.os.Parcelable;

public final class OooO0oO implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        try {
            return COSEAlgorithmIdentifier.OooO00o(parcel.readInt());
        } catch (COSEAlgorithmIdentifier.UnsupportedAlgorithmIdentifierException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public final Object[] newArray(int i) {
        return new COSEAlgorithmIdentifier[i];
    }
}
