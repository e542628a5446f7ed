/*
 * Response carrying a label list; it defaults to empty and may be null.
 */
package com.lanmerex.label_manage

data class ModifyLabelDataResponse(
    val bundleList: List<Bundle>? = emptyList()
)
