/*
 * Extension helpers that send log text to ResultsAdapter and read string resources through
 * ContextProvider.
 */
package app.botadmin.sdk

import com.lanmerex.TmExtApp.app.ContextProvider
import messages.ResultsAdapter

object SdkUtils {
    fun Any.getClassName(): String {
        return javaClass.simpleName
    }

    fun Any.logError(throwable: Throwable) {
        ResultsAdapter.log(throwable.message)
    }

    fun String.logMessage() {
        ResultsAdapter.log(this)
    }

    fun getString(id: Int): String {
        return ContextProvider.get().getString(id)
    }
}
