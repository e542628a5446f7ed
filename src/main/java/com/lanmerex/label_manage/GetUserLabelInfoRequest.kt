/*
 * Request body that asks for one unit's label, bans and remark by the unit's id.
 */
package com.lanmerex.label_manage

data class GetUserLabelInfoRequest(
    val id: Long
)
