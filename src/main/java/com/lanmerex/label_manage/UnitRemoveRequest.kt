/*
 * Request body naming a bundle type and the unit ids to remove, with JSON keys fixed by
 * SerializedName.
 */
package com.lanmerex.label_manage

import com.google.gson.annotations.SerializedName

class UnitRemoveRequest(
    @SerializedName("bundleType")
    val bundleType: Int,
    @SerializedName("unitIds")
    val unitIds: MutableList<Long>
)
