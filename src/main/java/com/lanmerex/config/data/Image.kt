/*
 * Gson-mapped image with width, height and url; equality looks only at url, so resized copies of
 * one url compare equal.
 */
package com.lanmerex.config.data

import com.google.gson.annotations.SerializedName

class Image {
    @SerializedName("h")
    var h = 0

    @SerializedName("url")
    var url: String? = null

    @SerializedName("w")
    var w = 0

    override fun equals(other: Any?): Boolean {
        if (other is Image) {
            return other.url == this.url
        }
        return false
    }
}
