/*
 * Carries the SIM slot indexes to ask about and parcels them as an integer list in SafeParcel
 * field 1. FirebasePhoneNumberVerificationImpl builds it with [0, 1]. In test mode it reads
 * simSlots directly, without parcelling.
 */
package com.google.firebase.pnv

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable
import app.lantetra.internal.ListWrapperCreator
import safeparcel.SafeParcelWriter

/**
 * A class that contains the Verification Support Request.
 *
 * @property simSlots A list of sim slots to check for eligibility.
 */
class VerificationSupportRequest(val simSlots: List<Int>) : AbstractSafeParcelable() {
    override fun writeToParcel(dest: Parcel, i: Int) {
        val headerPosition: Int = SafeParcelWriter.beginObjectHeader(dest)
        SafeParcelWriter.writeIntegerList(dest, 1, simSlots, false)
        SafeParcelWriter.finishObjectHeader(dest, headerPosition)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VerificationSupportRequest> =
            ListWrapperCreator()
    }
}
