/*
 * The AI sink of the pre-send translation (RichTranslateController): the translation goes to the
 * backend's /ai/translate through MelroDexClient (quota mode 0, this account), one request at a
 * time; setPageIndex with the active request's id or reset cancels it.
 */
package app.translate3

import kotlinx.coroutines.CoroutineScope
import melrodex.MelroDexClient

class MelroDexSession(
    externalScope: CoroutineScope,
    account: Int,
) : TranslateView {

    private val client = MelroDexClient("/ai/translate", 0, account, externalScope)

    /** True while a request is sent or streamed and has not ended. */
    val hasActiveRequest: Boolean
        get() = client.hasActiveRequest

    override fun setCallback(callback: TranslateCallback) {
        client.setListener(callback)
    }

    override fun setOptions(translateInfo: TranslateInfo) {
        client.translate(translateInfo)
    }

    override fun setPageIndex(position: Int) {
        client.cancel(position)
    }

    /** Cancels the active request; the callback stays for the next one. */
    fun reset() {
        client.cancel()
    }
}
