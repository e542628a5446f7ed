/*
 * Holds one verification token string and parcels it as SafeParcel field 1. PhoneNumberCreator is
 * the CREATOR that reads it back, so both must agree on that id.
 */
package com.google.firebase.pnv

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable
import app.lantetra.internal.PhoneNumberCreator
import safeparcel.SafeParcelWriter

/**
 * A class that contains a verification token.
 *
 * @property token A verification token.
 */
class VerificationToken(val token: String) : AbstractSafeParcelable() {
    override fun writeToParcel(dest: Parcel, i: Int) {
        val headerPosition: Int = SafeParcelWriter.beginObjectHeader(dest)
        SafeParcelWriter.writeString(dest, 1, token, false)
        SafeParcelWriter.finishObjectHeader(dest, headerPosition)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VerificationToken> =
            PhoneNumberCreator()
    }
}
