/*
 * Translates chat messages into a target language and reports progress through NotificationCenter
 * events keyed to a notification target message. The public translateMessage resolves the target
 * language and splits a LinkedMessageObject group into its parts. Each message then takes one of
 * three paths: summary translation when summarizedOpen is set, rich message translation when
 * rich_message is set, or a translateText request built by sendTranslateText and answered in
 * handleTranslateResult. Pending-request bookkeeping from BaseTranslator, keyed by request type,
 * dialog id and message id, stops duplicate sends and backs isTranslating and cancelTranslation.
 * Every path posts timelineTranslating before sending and timelineTranslate on success.
 */
package app.translate;

import android.text.TextUtils;

import app.tabs.LinkedMessageObject;

import com.lanmerex.language.BaseTranslator;
import com.lanmerex.language.MessageTranslateContentReqBuildHelp;
import com.lanmerex.language.TranslationController;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.RestrictedLanguagesSelectActivity;

/**
 * Adds message-specific routing on top of BaseTranslator, which supplies the request tracking,
 * storage, controller and notification accessors used below.
 */
public class MessageTranslator extends BaseTranslator {
    public MessageTranslator(int currentAccount, TranslationController controller) {
        super(currentAccount, controller);
    }

    /**
     * A result counts as usable only when it is non-empty and its first entry has non-null text.
     * If applying it to the message succeeds, the language is stored, bit 0 of translatedTextFlag
     * is cleared and the message is persisted before listeners get timelineTranslate. A response
     * that cannot be applied reposts timelineTranslating. A TO_LANG_INVALID error also shows the
     * failure bulletin, while any other error, or a null response with a null error, posts
     * nothing.
     */
    private void handleTranslateResult(TranslationRequest request, String language, TLObject response, TLRPC.TL_error error) {
        MessageObject messageObject = request.message;
        if (response instanceof TLRPC.TL_messages_translateResult && !((TLRPC.TL_messages_translateResult) response).result.isEmpty() && ((TLRPC.TL_messages_translateResult) response).result.get(0) != null && ((TLRPC.TL_messages_translateResult) response).result.get(0).text != null) {
            if (MessageTranslateContentReqBuildHelp.Companion.applyTranslatedResult(messageObject, ((TLRPC.TL_messages_translateResult) response).result)) {
                messageObject.messageOwner.translatedToLanguage = language;
                messageObject.messageOwner.translatedTextFlag &= ~1;
                getMessagesStorage().updateMessageCustomParams(request.dialogId, messageObject.messageOwner);
                getNotificationCenter().postNotificationName(NotificationCenter.timelineTranslate, request.target);
            } else {
                getNotificationCenter().postNotificationName(NotificationCenter.timelineTranslating, request.target);
            }
        } else if (error != null && "TO_LANG_INVALID".equals(error.text)) {
            getNotificationCenter().postNotificationName(NotificationCenter.timelineTranslating, request.target);
            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.showBulletin, 1,
                    LocaleController.getString("TranslationFailedAlert2", R.string.TranslationFailedAlert2));
        }
    }

    /**
     * timelineTranslating is posted before the request is started, so listeners see the
     * in-progress state before the callback can report completion.
     */
    private void translateSummarized(MessageObject message, MessageObject target, String language) {
        getNotificationCenter().postNotificationName(NotificationCenter.timelineTranslating, target);
        translateSummary(message, language, (Utilities.Callback<TLRPC.TL_error>) error -> onSummaryTranslated(target, error));
    }

    /**
     * A part is called with expandGroup false, so a group is expanded only one level, and every
     * part reports to the group as its target. A group with no linked parts falls through and is
     * handled as a single message.
     */
    private void translateMessage(MessageObject message, MessageObject target, String language, boolean fullContent, boolean expandGroup) {
        // a grouped message is translated part by part, with the group itself as notification target
        if (expandGroup && message instanceof LinkedMessageObject) {
            LinkedMessageObject linked = (LinkedMessageObject) message;
            if (!linked.getLinkedMessages().isEmpty()) {
                for (MessageObject part : (List<MessageObject>) linked.getLinkedMessages()) {
                    translateMessage(part, message, language, fullContent, false);
                }
                return;
            }
        }
        if (message != null) {
            TLRPC.Message messageOwner = message.messageOwner;
            if (messageOwner != null && messageOwner.summarizedOpen) {
                translateSummarized(message, target, language);
                return;
            }
        }
        // The group is checked in needsTranslation, so this returns early when no part, and not
        // the group itself, needs translating.
        if (!needsTranslation(message, language)) {
            return;
        }
        TranslationRequest request = new TranslationRequest(message, target);
        // Nothing is sent while a text request for this message is pending, or, for rich messages,
        // while a type 1 request is pending, so repeated taps do not duplicate requests.
        if (!isTextRequestPending(request)
                && (message.messageOwner.rich_message == null || !isRequestPending(1, message.getDialogId(), message.getId()))) {
            // A message already translated into this same language only gets timelineTranslate
            // again, and no request is made.
            if (message.isTranslated() && language.equals(message.messageOwner.translatedToLanguage)) {
                getNotificationCenter().postNotificationName(NotificationCenter.timelineTranslate, target);
            } else if (message.messageOwner.rich_message != null) {
                getNotificationCenter().postNotificationName(NotificationCenter.timelineTranslating, target);
                translateRichMessage(message, language, (Utilities.Callback<TLRPC.TL_error>) error -> onRichMessageTranslated(target, error));
            } else {
                sendTranslateText(request, language, fullContent);
            }
        }
    }

    // request types: 0 text, 1 rich message, 2 and 3 summary
    private boolean isMessageTranslating(MessageObject message) {
        if (message != null) {
            TLRPC.Message messageOwner = message.messageOwner;
            if (messageOwner != null && messageOwner.summarizedOpen) {
                return isRequestPending(2, message.getDialogId(), message.getId())
                        || isRequestPending(3, message.getDialogId(), message.getId());
            }
        }
        if (message != null) {
            TLRPC.Message messageOwner = message.messageOwner;
            if (messageOwner != null && messageOwner.rich_message != null) {
                return isRequestPending(1, message.getDialogId(), message.getId());
            }
        }
        return message != null && isTextRequestPending(new TranslationRequest(message, null));
    }

    /**
     * Any error, not just an invalid language, shows the failure bulletin after reposting
     * timelineTranslating.
     */
    private void onSummaryTranslated(MessageObject target, TLRPC.TL_error error) {
        if (error == null) {
            getNotificationCenter().postNotificationName(NotificationCenter.timelineTranslate, target);
        } else {
            getNotificationCenter().postNotificationName(NotificationCenter.timelineTranslating, target);
            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.showBulletin, 1,
                    LocaleController.getString("TranslationFailedAlert2", R.string.TranslationFailedAlert2));
        }
    }

    /**
     * Same handling as onSummaryTranslated, used for the rich message path.
     */
    private void onRichMessageTranslated(MessageObject target, TLRPC.TL_error error) {
        if (error == null) {
            getNotificationCenter().postNotificationName(NotificationCenter.timelineTranslate, target);
        } else {
            getNotificationCenter().postNotificationName(NotificationCenter.timelineTranslating, target);
            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.showBulletin, 1,
                    LocaleController.getString("TranslationFailedAlert2", R.string.TranslationFailedAlert2));
        }
    }

    private void onTranslateResponse(TranslationRequest request, String language, TLObject response, TLRPC.TL_error error) {
        handleTranslateResult(request, language, response, error);
    }

    /**
     * A message without messageOwner skips the request and posts timelineTranslate at once, so
     * listeners do not stay in the translating state.
     */
    private void sendTranslateText(TranslationRequest request, String language, boolean fullContent) {
        MessageObject message = request.message;
        if (message.messageOwner == null) {
            getNotificationCenter().postNotificationName(NotificationCenter.timelineTranslate, request.target);
            return;
        }
        ArrayList<TLRPC.TL_textWithEntities> texts;
        // With fullContent the helper builds the text list. Otherwise one entry carries just the
        // message text and its entities.
        if (fullContent) {
            texts = MessageTranslateContentReqBuildHelp.Companion.buildTranslateTexts(message);
        } else {
            texts = new ArrayList<>(1);
            TLRPC.TL_textWithEntities text = new TLRPC.TL_textWithEntities();
            TLRPC.Message messageOwner = message.messageOwner;
            text.text = messageOwner.message;
            text.entities = messageOwner.entities;
            texts.add(text);
        }
        boolean requiresText = MessageTranslateContentReqBuildHelp.Companion.requiresTextRequest(message);
        // translate by message id unless the content has to be sent as text
        boolean byMessageId = message.type != 17 && !message.isVoiceTranscriptionOpen() && !requiresText;
        TLRPC.TL_messages_translateText req = new TLRPC.TL_messages_translateText();
        req.to_lang = TranslationController.toLanguageCode(language);
        if (byMessageId) {
            // In the translateText call, flag value 1 marks that peer and id are set, and value 2
            // marks that text is set.
            req.flags |= 1;
            req.peer = getMessagesController().getInputPeer(request.dialogId);
            req.id.add(Integer.valueOf(request.messageId));
        } else {
            req.flags |= 2;
            req.text = texts;
        }
        RequestDelegate delegate = (response, error) -> onTranslateResponse(request, language, response, error);
        getNotificationCenter().postNotificationName(NotificationCenter.timelineTranslating, request.target);
        // A nonzero return from sendTranslateRequest ends here. On zero the delegate is run
        // directly with a null response and a null error, which handleTranslateResult passes over
        // without posting anything.
        if (sendTranslateRequest(req, message, texts, request.dialogId, request.messageId, message.messageOwner.edit_date, TranslateEngine.current(),
                delegate) != 0L) {
            return;
        }
        delegate.run(null, null);
    }

    private boolean isTextRequestPending(TranslationRequest request) {
        return isRequestPending(0, request.dialogId, request.messageId);
    }

    /**
     * All four request types are cancelled, so a message in any of the text, rich or summary
     * states is covered.
     */
    public void cancelTranslation(long dialogId, int messageId) {
        cancelRequest(1, dialogId, messageId);
        cancelRequest(0, dialogId, messageId);
        cancelRequest(2, dialogId, messageId);
        cancelRequest(3, dialogId, messageId);
    }

    /**
     * The message is its own notification target, and group expansion is enabled.
     */
    public void translateMessage(MessageObject message, boolean fullContent) {
        translateMessage(message, message, TranslationController.getTargetLanguage(), fullContent, true);
    }

    public boolean needsTranslation(MessageObject message) {
        return needsTranslation(message, TranslationController.getTargetLanguage());
    }

    public boolean needsTranslation(MessageObject message, String language) {
        return needsTranslation(message, language, true);
    }

    public void cleanup() {
        cancelAllRequests();
    }

    /**
     * For a non-empty group only the parts are checked and the group message itself is never
     * checked. An empty group falls back to checking the message itself.
     */
    public boolean isTranslating(MessageObject message) {
        if (message instanceof LinkedMessageObject) {
            LinkedMessageObject linked = (LinkedMessageObject) message;
            if (!linked.getLinkedMessages().isEmpty()) {
                for (MessageObject part : (List<MessageObject>) linked.getLinkedMessages()) {
                    if (isMessageTranslating(part)) {
                        return true;
                    }
                }
                return false;
            }
        }
        return isMessageTranslating(message);
    }

    /**
     * With checkGroup, a single part needing translation gives true. If no part does, the group
     * message itself is still tested by the same rules.
     */
    public boolean needsTranslation(MessageObject message, String language, boolean checkGroup) {
        if (checkGroup && message instanceof LinkedMessageObject) {
            LinkedMessageObject linked = (LinkedMessageObject) message;
            if (!linked.getLinkedMessages().isEmpty()) {
                for (MessageObject part : (List<MessageObject>) linked.getLinkedMessages()) {
                    if (needsTranslation(part, language, false)) {
                        return true;
                    }
                }
            }
        }
        // False when the controller cannot translate it, the type is 17, the original language is
        // in the restricted list, or the original language equals the target. For example,
        // original "en" with target "en" gives false.
        return !(!TranslationController.canTranslate(message) || message.type == 17
                || RestrictedLanguagesSelectActivity.getRestrictedLanguages()
                .contains(message.messageOwner.originalLanguage)
                || TextUtils.equals(message.messageOwner.originalLanguage, language));
    }

    /**
     * A request is keyed by the dialog and message id of the message being translated, while
     * target is the message whose notifications listeners receive.
     */
    private static class TranslationRequest extends RequestPlaceholder {
        final MessageObject message;
        final MessageObject target;

        public TranslationRequest(MessageObject message, MessageObject target) {
            super(message.getDialogId(), message.getId(), 2);
            this.message = message;
            // A null target, as passed by isMessageTranslating, falls back to the message itself,
            // so target is never null.
            if (target == null) {
                this.target = message;
            } else {
                this.target = target;
            }
        }
    }
}
