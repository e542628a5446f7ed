/*
 * Groups a list of banned units under one ban type code.
 */
package com.lanmerex.label_manage

data class BannedInfo(
    val banType: Int,
    val bannedUnitList: List<BannedUnitInfo>
)
