/*
 * Receives the remote server's outcome for one request and passes it to the session's listener
 * only while that request is current. Failures, errors and empty results all go through the
 * session's handleFailure. A success is delivered as a raw translate result or as styled text. The
 * request is then marked finished and the language pair is reported.
 */
package app.translate3

import android.text.SpannableString
import app.analytics4.TranslateReporter
import com.lanmerex.config.AppConfig
import com.lanmerex.language.TranslationManager
import com.lanmerex.language.net.RemoteTranslateServer
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import org.telegram.messenger.MessageObject
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.Theme

internal class TranslateResultCallback(
    private val session: TranslateSession,
    private val requestId: Int,
    private val done: AtomicBoolean,
    private val translateText: TLRPC.TL_messages_translateText?,
    private val info: TranslateInfo,
    private val detected: Ref.ObjectRef<String>,
) : RemoteTranslateServer.ContentCallback {

    override fun onFailure(throwable: Throwable) {
        session.handleFailure(requestId, done, throwable)
    }

    override fun onTranslated(content: ArrayList<TLRPC.TL_textWithEntities>) {
        if (!session.isCurrent(requestId, done)) {
            return
        }
        if (content.isEmpty()) {
            session.handleFailure(requestId, done, Exception("result is empty!"))
            return
        }

        // A prebuilt request gets the whole list with empty text; otherwise only the first item is
        // rendered, with entities and animated emoji.
        if (translateText != null) {
            val translateResult = TLRPC.TL_messages_translateResult()
            translateResult.result = content
            session.listener?.onTranslated("", translateResult)
        } else {
            val string = SpannableString(content[0].text)
            MessageObject.addEntitiesToText(string, content[0].entities, true, true, false, true)
            val result = MessageObject.replaceAnimatedEmoji(string, content[0].entities, Theme.chat_msgTextPaint.getFontMetricsInt())
            session.listener?.onTranslated(result, null)
        }
        // Marked finished after delivery, so a duplicate callback for this request is ignored.
        session.finishRequest(requestId, done)

        // Report the language pair together with the translator that was used
        val translatorDisplay: String = TranslationManager.getInstance().getTranslatorId()?.let { id ->
            AppConfig.getInstance().findTranslator(id, 0)?.let { it.display ?: "" } ?: "GOOGLE"
        } ?: "GOOGLE"
        // With no translator id, or an id missing from config, the translator is "GOOGLE"; a
        // config entry without display gives an empty string.
        TranslateReporter.collectLanguagePair(info.toLang, detected.element, translatorDisplay)
    }

    override fun onError(e: Throwable) {
        session.handleFailure(requestId, done, e)
    }
}
