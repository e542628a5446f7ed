/*
 * Holds one string payload and parcels it as SafeParcel field 1. TokenCreator is the CREATOR and
 * must read that same field id.
 */
package com.google.firebase.pnv

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable
import app.lantetra.internal.TokenCreator
import safeparcel.SafeParcelWriter

/**
 * A class that contains Digital Credential information.
 *
 * @property digitalCredentialPayload The Digital Credential payload.
 */
class DigitalCredential(val digitalCredentialPayload: String) : AbstractSafeParcelable() {
    override fun writeToParcel(dest: Parcel, i: Int) {
        // beginObjectHeader returns a position that finishObjectHeader needs in order to complete
        // the header. Every field write must therefore fall between these two calls.
        val headerPosition: Int = SafeParcelWriter.beginObjectHeader(dest)
        SafeParcelWriter.writeString(
            dest,
            1,
            digitalCredentialPayload,
            false
        )
        SafeParcelWriter.finishObjectHeader(dest, headerPosition)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DigitalCredential> = TokenCreator()
    }
}
