/*
 * The backend's answer to creating a label: the new bundle's id (0 when none was made).
 */
package com.lanmerex.label_manage

data class CreateLabelResponse(
    val bundleId: Int = 0
)
