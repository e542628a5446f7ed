/*
 * Request body wrapping one RemarkInfo to set a unit's remark.
 */
package com.lanmerex.label_manage

data class SetUnitRemarkRequest(
    val remarkInfo: RemarkInfo
)
