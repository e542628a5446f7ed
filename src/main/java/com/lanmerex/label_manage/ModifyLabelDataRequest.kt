/*
 * Request pairing a numeric bundle type with the full ordered label list.
 */
package com.lanmerex.label_manage

data class ModifyLabelDataRequest(
    val bundleType: Int,
    val bundleList: List<Bundle>
)
