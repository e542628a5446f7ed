/*
 * Gson-mapped banner with display-window timestamps, an image and a target string.
 */
package com.lanmerex.config.data

import com.google.gson.annotations.SerializedName

class Banner {
    @SerializedName("endTs")
    var endTs: Long = 0

    @SerializedName("id")
    var id: Long = 0

    @SerializedName("image")
    var image: Image? = null

    @SerializedName("startTs")
    var startTs: Long = 0

    @SerializedName("target")
    var target: String? = null

    override fun equals(other: Any?): Boolean {
        if (other is Banner) {
            // The image goes through Image.equals, so images with the same url but different sizes
            // still match.
            if (other.id == this.id && other.image == this.image) {
                return true
            }
        }
        return false
    }
}
