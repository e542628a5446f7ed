/*
 * Extension helpers that derive a log tag from the receiver's class, show toasts through Toaster,
 * and resolve string resources through ContextProvider.
 */
package com.lanmerex.TmExtApp

import com.hjq.toast.Toaster
import com.lanmerex.TmExtApp.app.ContextProvider

object NexusExtensions {
    fun Any.getTAG(): String {
        return javaClass.simpleName
    }

    fun String.shortToast() {
        Toaster.show(this)
    }

    /**
     * The receiver is not used; only the throwable's message is shown.
     */
    fun Any.shortToast(throwable: Throwable) {
        Toaster.show(throwable.message)
    }

    fun Int.toResString(): String {
        return ContextProvider.get().getString(this)
    }

    /**
     * The receiver's simple class name, as a log tag.
     */
    val Any.TAG: String
        @JvmName("tag") get() = getTAG()
}
