/*
 * A parcelable description of one SIM: slot index, operator name and a state code. They are
 * written as SafeParcel fields 1, 2 and 3, and OperationResultCreator reads them back.
 */
package com.google.firebase.pnv

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable
import app.lantetra.internal.OperationResultCreator
import safeparcel.SafeParcelWriter

/**
 * A class that contains SIM operator information.
 *
 * @property simOperatorName The name of the SIM operator.
 */
class SimOperatorInfo(
    val simSlotIndex: Int,
    val simOperatorName: String,
    val simState: Int
) : AbstractSafeParcelable() {
    override fun writeToParcel(dest: Parcel, i: Int) {
        val headerPosition: Int = SafeParcelWriter.beginObjectHeader(dest)
        SafeParcelWriter.writeInt(dest, 1, simSlotIndex)
        // The field ids are the contract with CREATOR. Renumbering one here without matching the
        // reader breaks unparcelling.
        SafeParcelWriter.writeString(dest, 2, simOperatorName, false)
        SafeParcelWriter.writeInt(dest, 3, simState)
        SafeParcelWriter.finishObjectHeader(dest, headerPosition)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SimOperatorInfo> = OperationResultCreator()
    }
}
