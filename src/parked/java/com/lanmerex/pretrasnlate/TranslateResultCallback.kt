/*
 * Turns the server's answer into displayable text for the translator's listener. On success only
 * the first returned item is used. Its entities become spans, and then animated emoji are restored
 * from the original text's entities, sized with the chat text paint. An empty result or a server
 * error is passed to translateFailed.
 */
package com.lanmerex.pretrasnlate

import android.text.SpannableString
import com.lanmerex.language.net.RemoteTranslateServer
import org.telegram.messenger.MessageObject
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.Theme

class TranslateResultCallback(
    private val entities: ArrayList<TLRPC.MessageEntity>,
    private val translator: PreTranslateRemoteTranslator
) : RemoteTranslateServer.TranslateCallback {

    override fun onSuccess(content: ArrayList<TLRPC.TL_textWithEntities>) {
        if (content.isNotEmpty()) {
            val spanString = SpannableString(content[0].text)
            MessageObject.addEntitiesToText(spanString, content[0].entities, true, true, false, true)
            val newText = MessageObject.replaceAnimatedEmoji(spanString, entities, Theme.chat_msgTextPaint.fontMetricsInt)
            translator.translateListener?.translateFinished(newText)
        } else {
            translator.translateListener?.translateFailed(Exception("result is empty!"))
        }
    }

    override fun onError(e: Throwable) {
        translator.translateListener?.translateFailed(e)
    }
}
