/*
 * Exposes AbstractTranslationController's request methods as boolean calls. Each method starts a
 * request through an inherited method, gets back a long request id, and reports success when that
 * id is nonzero. Several of them also register a cancel action under that id. start clears
 * inherited state, and cleanup clears it and stops.
 */
package app.translate2;

import com.lanmerex.language.AbstractTranslationController;
import com.lanmerex.language.TranslationManager;

import java.util.List;

import org.telegram.messenger.MessageObject;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLRPC;

public final class MessageTranslator extends AbstractTranslationController {

    public MessageTranslator(int account, TranslationManager manager) {
        super(account, manager);
    }

    public void start() {
        clearState();
    }

    /**
     * The cancel action is registered even when the returned id is 0, that is, when no request
     * started.
     */
    public boolean translateMessage(MessageObject message, Utilities.Callback callback, Runnable cancelAction) {
        long requestId = summarizeMessage(message, callback);
        setCancelAction(requestId, cancelAction);
        return requestId != 0L;
    }

    public void cleanup() {
        clearStateAndStop();
    }

    /**
     * The caller supplies peer, reqId and editDate. translateEditedMessage instead takes them from
     * the message and passes 6 where this passes 4.
     */
    public boolean translateTextRequest(TLRPC.TL_messages_translateText request, MessageObject messageObject, long peer, int reqId, long editDate, RequestDelegate completion, Runnable cancelAction) {
        long requestId = translateMessageContent(4, request, messageObject, peer, reqId, editDate, completion);
        setCancelAction(requestId, cancelAction);
        return requestId != 0L;
    }

    /**
     * This method, translateSummary2 and translateWithEntities register no cancel action. They
     * only report whether a nonzero request id came back.
     */
    public boolean translateCaption(MessageObject messageObject, String targetLang, Utilities.Callback callback) {
        long requestId = translateRichMessage(messageObject, targetLang, callback);
        return requestId != 0L;
    }

    public boolean translateSummary2(MessageObject messageObject, String summary, Utilities.Callback utilitiesCallback) {
        long requestId = summarizeAndTranslate(messageObject, summary, utilitiesCallback);
        return requestId != 0L;
    }

    public boolean translateWithEntities(TLRPC.TL_messages_translateText request, MessageObject messageObject, List list, long peer, int reqId, long editDate, Integer num, RequestDelegate requestDelegate) {
        long requestId = translateWithFallbackList(request, messageObject, list, peer, reqId, editDate, num, requestDelegate);
        return requestId != 0L;
    }

    public boolean requestRichTranslation(MessageObject obj, String text, RequestDelegate callback, Runnable onFail) {
        TLRPC.Message message;
        // Returns false without starting a request or registering onFail when obj, its
        // messageOwner, or rich_message is null, or when text is null or empty.
        if (obj != null && (message = obj.messageOwner) != null && message.rich_message != null && text != null && !text.isEmpty()) {
            // The text goes through TranslationManager.normalizeLocale before it is used for the
            // request.
            String normalized = TranslationManager.normalizeLocale(text);
            long requestId = translateMessageText(obj, normalized, callback);
            setCancelAction(requestId, onFail);
            if (requestId != 0L) {
                return true;
            }
        }
        return false;
    }

    public boolean translateEditedMessage(TLRPC.TL_messages_translateText request, MessageObject messageObject, RequestDelegate completion, Runnable cancelAction) {
        // messageObject and its messageOwner are dereferenced directly, so both must be non-null.
        long requestId = translateMessageContent(6, request, messageObject, messageObject.getDialogId(), messageObject.getId(), messageObject.messageOwner.edit_date, completion);
        setCancelAction(requestId, cancelAction);
        return requestId != 0;
    }

}
