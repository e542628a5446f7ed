/*
 * A parcelable result for one SIM slot: slot index, carrier id and status. writeToParcel writes
 * them as SafeParcel fields 1, 2 and 3, and CREATOR must read the same ids.
 */
package com.google.firebase.pnv

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable
import app.lantetra.internal.VerificationSupportResultCreator
import safeparcel.SafeParcelWriter

data class VerificationSupportResult(
    val simSlotIndex: Int,
    val carrierId: String,
    val status: Int
) : AbstractSafeParcelable() {
    /**
     * Only status 1 counts as supported, and the test-mode results are built with status 1.
     */
    val isSupported: Boolean
        get() = status == 1

    override fun writeToParcel(dest: Parcel, i: Int) {
        val headerPosition: Int = SafeParcelWriter.beginObjectHeader(dest)
        SafeParcelWriter.writeInt(dest, 1, simSlotIndex)
        SafeParcelWriter.writeString(dest, 2, carrierId, false)
        SafeParcelWriter.writeInt(dest, 3, status)
        SafeParcelWriter.finishObjectHeader(dest, headerPosition)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VerificationSupportResult> =
            VerificationSupportResultCreator()
    }
}
