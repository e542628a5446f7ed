/*
 * Lifecycle listener that does nothing on start and resets the fragment's refresh state on end.
 */
package com.lanmerex.music.view

import app.ui2.LifecycleListener

class RefreshCallback(private val fragment: MusicFragment) : LifecycleListener {
    override fun onStart() {

    }

    override fun onEnd() {
        fragment.resetRefreshState()
    }
}
