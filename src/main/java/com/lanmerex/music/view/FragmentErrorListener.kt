/*
 * Reports errors to the user as an error bulletin on the given MusicFragment.
 */
package com.lanmerex.music.view

import app.ui2.ErrorListener
import org.telegram.ui.Components.BulletinFactory

class FragmentErrorListener(private val fragment: MusicFragment) :ErrorListener{
    override fun onError(throwable: Throwable) {
        // A throwable with no message produces the text "failure null", because of how Kotlin
        // string templates handle null.
        BulletinFactory.of(fragment).createErrorBulletin("failure ${throwable.message}").show()
    }
}
