/*
 * Request body pairing a ban type with the affected unit's info.
 */
package com.lanmerex.label_manage

data class SetBanUserRequest(
    val banType: Int,
    val unit: BannedUnitInfo
)
