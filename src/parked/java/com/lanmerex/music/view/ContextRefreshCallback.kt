/*
 * Context-bound end callback that runs the base end handling and then resets the fragment's
 * refresh state.
 */
package com.lanmerex.music.view

import android.content.Context
import app.music.sync.ContextEndCallback

class ContextRefreshCallback(context: Context, private val fragment: MusicFragment) :
    ContextEndCallback(context) {
    override fun onEnd() {
        super.onEnd()
        fragment.resetRefreshState()
    }

}
