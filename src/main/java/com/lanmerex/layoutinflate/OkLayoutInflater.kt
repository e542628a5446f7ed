/*
 * Inflates a layout and hands its root to a callback, with the parent's layout params but not
 * attached to it (the callback adds it where it belongs). The root is handed over on the main
 * thread's next turn, after inflate returns, so a caller may still set up what the callback uses
 * (FeedPlayerView sets FeedOrientationView's inflateCallback after constructing it).
 */
package com.lanmerex.layoutinflate

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class OkLayoutInflater(context: Context) {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    fun inflate(resId: Int, parent: ViewGroup?, callback: (View) -> Unit) {
        val root = inflater.inflate(resId, parent, false)
        Handler(Looper.getMainLooper()).post { callback(root) }
    }
}
