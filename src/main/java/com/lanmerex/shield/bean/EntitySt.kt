/*
 * Target set of a shield rule: a dialog-type bit flag and explicit dialog ids, read from the
 * entityIds key. Equality treats a null id list and an empty one as the same.
 */
package com.lanmerex.shield.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class EntitySt {

    @SerializedName("dialogFlag")
    var dialogFlag: Int? = null

    @SerializedName("entityIds")
    var dialogs: List<Long>? = null

    override fun equals(other: Any?): Boolean {
        if (other is EntitySt && dialogFlag == other.dialogFlag && ShieldPlan.dialogListsEqual(dialogs, other.dialogs)) {
            return true
        }
        return false
    }

    fun isEmpty(): Boolean {
        // A null or zero flag together with no ids counts as empty, for example flag 0 with an
        // empty list.
        return (dialogFlag == null || dialogFlag == 0) && (dialogs == null || dialogs.isNullOrEmpty())
    }
}
