/*
 * Request body that lifts one ban: the ban type and the banned unit's id, under the keys the
 * backend reads for /user/unset_ban_unit.
 */
package com.lanmerex.label_manage

import com.google.gson.annotations.SerializedName

data class CloseBanUserRequest(
    @SerializedName("banType")
    val bannedType: Int,
    @SerializedName("unitId")
    val id: Long
)
