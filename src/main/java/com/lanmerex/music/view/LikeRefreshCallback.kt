/*
 * After LoadingDialog's own end handling (the spinner closes), refreshes the adapter row showing one FileInfo in a
 * MusicFragment.
 */
package com.lanmerex.music.view

import android.content.Context
import com.lanmerex.mydisk.FileInfo
import app.music.sync.LoadingDialog

class LikeRefreshCallback(context: Context, private val fragment: MusicFragment, private val info: FileInfo) : LoadingDialog(context) {
    override fun onEnd() {
        super.onEnd()
        // When the fragment has no adapter, nothing is refreshed.
        MusicFragment.getAdapter(this.fragment)?.let {
            MusicFragment.refreshItemInAdapter(fragment, info, it, -2)
        }

    }
}
