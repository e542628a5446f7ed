/*
 * Combines a unit's bundle info, its ban entries and its remark info in one response.
 */
package com.lanmerex.label_manage

data class GetUserLabelInfoResponse(
    val bundleUnitInfo: Unit,
    val bannedInfo: List<BannedInfo>,
    val remarkInfo: RemarkInfo
)
