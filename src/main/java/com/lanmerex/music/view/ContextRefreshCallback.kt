/*
 * Context-bound end callback (the loading spinner, LoadingDialog) that runs the base end handling and then resets the fragment's
 * refresh state.
 */
package com.lanmerex.music.view

import android.content.Context
import app.music.sync.LoadingDialog

class ContextRefreshCallback(context: Context, private val fragment: MusicFragment) :
    LoadingDialog(context) {
    override fun onEnd() {
        super.onEnd()
        fragment.resetRefreshState()
    }

}
