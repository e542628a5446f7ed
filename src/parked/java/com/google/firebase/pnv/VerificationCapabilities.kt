/*
 * Wraps an untyped ArrayList of capabilities and parcels it as SafeParcel field 1 through
 * SafeParcelWriter.OooOoo. ListResultCreator is the CREATOR for reading it back.
 */
package com.google.firebase.pnv

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable
import app.lantetra.internal.ListResultCreator
import safeparcel.SafeParcelWriter

/**
 * A class that contains Verification Capabilities information.
 *
 * @property capabilities The list of capabilities.
 */
class VerificationCapabilities(val capabilities: ArrayList<*>) : AbstractSafeParcelable() {
    /**
     * The header position taken here must reach finishObjectHeader after the list is written.
     */
    override fun writeToParcel(dest: Parcel, i: Int) {
        val headerPosition: Int = SafeParcelWriter.beginObjectHeader(dest)
        SafeParcelWriter.OooOoo(dest, 1, capabilities, false)
        SafeParcelWriter.finishObjectHeader(dest, headerPosition)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VerificationCapabilities> = ListResultCreator()
    }
}
