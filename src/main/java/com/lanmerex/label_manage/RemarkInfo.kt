/*
 * Remark record for a unit; every field is nullable with non-null defaults.
 */
package com.lanmerex.label_manage

data class RemarkInfo(
    val id: Long? = 0L,
    val name: String? = "",
    val unitType: Int? = 0,
    val remarkName: String? = ""
)
