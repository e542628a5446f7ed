/*
 * Adapts the error-only translation callback. It holds the controller, dialog id, task slot, inner
 * callback, message and language, and each run forwards all of them with the received error, which
 * may be null, to AbstractTranslationController.deliverTranslation.
 */
package app.translate2;

import com.lanmerex.language.AbstractTranslationController;
import com.lanmerex.language.MessageTranslator;

import org.telegram.messenger.MessageObject;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.TLRPC;

public final class TranslateResultCallback implements Utilities.Callback<TLRPC.TL_error> {
    public final AbstractTranslationController owner;
    public final long dialogId;
    public final MessageTranslator.TaskSlot resultSink;
    public final Utilities.Callback<TLRPC.TL_error> callback;
    public final MessageObject message;
    public final String language;

    public TranslateResultCallback(AbstractTranslationController owner, long dialogId, MessageTranslator.TaskSlot resultSink, Utilities.Callback<TLRPC.TL_error> callback, MessageObject message, String language) {
        this.owner = owner;
        this.dialogId = dialogId;
        this.resultSink = resultSink;
        this.callback = callback;
        this.message = message;
        this.language = language;
    }

    /**
     * Keeps no state between calls, so every run forwards the same captured values.
     */
    @Override
    public final void run(TLRPC.TL_error error) {
        AbstractTranslationController.deliverTranslation(owner, dialogId, resultSink, callback, message, language, error);
    }
}
