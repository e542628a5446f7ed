/*
 * Shortens text to a maximum number of characters and adds an ellipsis when it cuts.
 */
package com.lanmerex.explore.detail

object StringExt {
    fun maxLengthString(length: Int, source: String): String {
        return if (source.length > length) {
            // The result can be up to length plus 3 characters, because of the added dots.
            source.substring(0, length) + "..."
        } else {
            source
        }
    }
}
