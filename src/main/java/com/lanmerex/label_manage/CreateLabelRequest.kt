/*
 * Holds the bundle type and name used to create a label.
 */
package com.lanmerex.label_manage

data class CreateLabelRequest(
    val bundleType: Int,
    val name: String
)
