/*
 * Inflates a layout and hands its root to a callback, with the parent's layout params but not
 * attached to it (the callback adds it where it belongs). Inflation runs on the calling thread, so
 * the callback has run when inflate returns.
 */
package com.lanmerex.layoutinflate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class OkLayoutInflater(context: Context) {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    fun inflate(resId: Int, parent: ViewGroup?, callback: (View) -> Unit) {
        callback(inflater.inflate(resId, parent, false))
    }
}
