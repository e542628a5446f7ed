/*
 * Runs message translation for one account on top of BaseTranslator. translateMessage sends a
 * message down the summary, rich-text or plain-text path, and the matching callback updates the
 * message, posts NotificationCenter events and shows a failure bulletin when needed. Separately,
 * onTranslationRequested opens a tap-to-cancel loading dialog for a message that already has
 * pending work of kind 4, 5 or 6. The fields dialogId and messageId record which message that
 * dialog belongs to, with Long.MIN_VALUE meaning none, and finishLoadingFor acts only for that
 * message. Pending state per kind is read and cleared through the inherited isPending and
 * removePending.
 */
package app.translate;

import android.app.Activity;
import android.content.DialogInterface;

import app.scope.LaunchActivityProvider;

import com.lanmerex.common.MainEntranceHelper;
import com.lanmerex.language.BaseTranslator;
import com.lanmerex.language.MessageTranslateContentReqBuildHelp;
import com.lanmerex.language.TranslationController;

import java.util.Objects;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

import translate2.TranslateDialog;

public class TranslateController extends BaseTranslator {
    /**
     * At most one loading dialog is held at a time; this is null until showLoading runs and again
     * after onLoadingDismissed.
     */
    private TranslateDialog loadingDialog = null;
    /**
     * Together with messageId 0, Long.MIN_VALUE marks that no message is tracked.
     */
    private long dialogId = Long.MIN_VALUE;
    private int messageId;

    public TranslateController(int account, TranslationController translationController) {
        super(account, translationController);
    }

    /**
     * Shows the loading dialog only if the message has pending work of kind 4, 5 or 6; otherwise
     * nothing changes. The ids are recorded before showLoading is called, and tapping the dialog
     * runs clearTranslation for that message.
     */
    @Override
    protected void onTranslationRequested(long dialogId, int messageId) {
        final int kind = 4;
        boolean canTranslate = isPending(kind, dialogId, messageId);
        if (!canTranslate) {
            canTranslate = isPending(5, dialogId, messageId);
        }
        if (!canTranslate) {
            canTranslate = isPending(6, dialogId, messageId);
        }
        if (!canTranslate) {
            return;
        }

        this.dialogId = dialogId;
        this.messageId = messageId;

        final long finalDialogId = dialogId;
        final int finalMessageId = messageId;
        showLoading(() -> clearTranslationOnTap(finalDialogId, finalMessageId));
    }

    private void clearTranslationOnTap(long dialogId, int messageId) {
        clearTranslation(dialogId, messageId);
    }

    /// 清除指定消息的所有翻译状态（翻译文本、富文本、总结）。
    public void clearTranslation(long dialogId, int messageId) {
        // The pending checks must run before the removals below, or hadPending would always be
        // false and finishLoadingFor would never be reached. Kind 2 is removed but not counted, so
        // a message with only kind 2 pending leaves the dialog as it is.
        boolean hadPending = isPending(4, dialogId, messageId);
        hadPending |= isPending(5, dialogId, messageId);
        hadPending |= isPending(6, dialogId, messageId);
        removePending(4, dialogId, messageId);
        removePending(5, dialogId, messageId);
        removePending(2, dialogId, messageId);
        removePending(6, dialogId, messageId);
        if (hadPending) {
            finishLoadingFor(dialogId, messageId, false);
        }
    }

    /**
     * Reads pending state, not the stored flags that hasTranslation reads. Kinds 2 and 6 count
     * only while the summary is open, and kind 5 only for a rich message. Kind 4 counts in every
     * case.
     */
    public boolean isTranslated(MessageObject messageObject) {
        if (messageObject == null || messageObject.messageOwner == null) {
            return false;
        }
        if (messageObject.messageOwner.summarizedOpen &&
                (isPending(2, messageObject.getDialogId(), messageObject.getId())
                        || isPending(6, messageObject.getDialogId(), messageObject.getId()))
        ) {
            return true;
        }
        if (isPending(4, messageObject.getDialogId(), messageObject.getId())) {
            return true;
        }
        return messageObject.messageOwner.rich_message != null && isPending(5, messageObject.getDialogId(), messageObject.getId());

    }

    /**
     * Picks one path in a fixed order. A null or already translated message is skipped. A message
     * with summarizedOpen goes to the summary path, before the canTranslateMessage check, so
     * summaries skip that check. A message with rich_message set goes to the rich-text path, and
     * every other message gets a plain-text request. language may be null here; in this class only
     * the summary path substitutes a default.
     */
    public void translateMessage(MessageObject messageObject, MessageObject targetTranslateMessage, String language
    ) {
        if (messageObject == null || messageObject.messageOwner == null) {
            return;
        }
        if (isTranslated(messageObject)) {
            return;
        }
        if (messageObject.messageOwner.summarizedOpen) {
            translateSummary(messageObject, targetTranslateMessage, language);
            return;
        }
        if (!TranslationController.canTranslateMessage(messageObject)) {
            return;
        }

        final var dialogId = messageObject.getDialogId();
        if (messageObject.messageOwner.rich_message != null) {
            translateRichMessage(messageObject, targetTranslateMessage, language);
            return;
        }

        // Cache hit: the message already holds a translation to this exact language with bit 1
        // set, so aiTranslated is posted again and no request is sent. Example:
        // translatedToLanguage "de", flag 1 and language "de" return here, while language "fr"
        // goes on to a new request.
        if (messageObject.isTranslated() && Objects.equals(language, messageObject.messageOwner.translatedToLanguage) && (messageObject.messageOwner.translatedTextFlag & 1) != 0) {
            NotificationCenter.getInstance(currentAccount).postNotificationName(
                    NotificationCenter.aiTranslated, targetTranslateMessage, false, true, true, true);
            return;
        }

        // Builds a request for this one message id, with the normalized target language and the
        // text from buildTranslateText; the response reaches onTranslateResult through
        // onTranslateCallback.
        TLRPC.TL_messages_translateText req = new TLRPC.TL_messages_translateText();
        req.flags |= 2;
        req.peer = getMessagesController().getInputPeer(dialogId);
        req.id.add(messageObject.getId());
        req.to_lang = TranslationController.normalizeLanguageCode(language);
        req.text = MessageTranslateContentReqBuildHelp.Companion.buildTranslateText(messageObject);
        requestTranslateText(messageObject, req, (response, error) -> onTranslateCallback(messageObject, targetTranslateMessage, language, response, error));
    }

    private void translateSummary(MessageObject messageObject,
                                  MessageObject targetTranslateMessage, String language) {
        // A null language falls back to the configured translate-to language or locale. If that is
        // also null or empty, or requestSummaryTranslate returns 0, the failure bulletin is shown.
        if (language == null) {
            language = TranslationController.getTranslateToLanguageOrLocale();
        }
        if (language == null || language.isEmpty()) {
            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.showBulletin, 1,
                    LocaleController.getString("TranslationFailedAlert2", R.string.TranslationFailedAlert2));
            return;
        }
        if (requestSummaryTranslate(messageObject, language, (Utilities.Callback<TLRPC.TL_error>) error -> onSummaryDone(messageObject, targetTranslateMessage, error)) == 0) {
            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.showBulletin, 1,
                    LocaleController.getString("TranslationFailedAlert2", R.string.TranslationFailedAlert2));
        }
    }

    private void translateRichMessage(MessageObject messageObject, MessageObject targetTranslateMessage, String language) {
        // Same cache check as the plain path but with no default language; a return of 0 from
        // requestRichTranslate shows the failure bulletin.
        if (messageObject.isTranslated() && Objects.equals(language, messageObject.messageOwner.translatedToLanguage) && (messageObject.messageOwner.translatedTextFlag & 1) != 0) {
            NotificationCenter.getInstance(currentAccount).postNotificationName(
                    NotificationCenter.aiTranslated, targetTranslateMessage, false, true, true, true);
            return;
        }
        if (requestRichTranslate(messageObject, language, (Utilities.Callback<TLRPC.TL_error>) error -> onRichTranslateDone(messageObject, targetTranslateMessage, error)) == 0) {
            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.showBulletin, 1,
                    LocaleController.getString("TranslationFailedAlert2", R.string.TranslationFailedAlert2));
        }
    }

    /**
     * Acts only on a TL_messages_translateResult with at least one entry. The loading dialog is
     * closed first, then applyTranslateResult decides between storing the result and showing the
     * failure bulletin. Any other response with no error changes nothing, and an error only puts
     * the dialog into its error state, with no bulletin.
     */
    private void onTranslateResult(MessageObject messageObject,
                                   MessageObject targetTranslateMessage,
                                   String language,
                                   TLObject response,
                                   TLRPC.TL_error error) {
        if (response instanceof TLRPC.TL_messages_translateResult) {
            TLRPC.TL_messages_translateResult res = (TLRPC.TL_messages_translateResult) response;
            if (!res.result.isEmpty()) {
                finishLoadingFor(messageObject.getDialogId(), messageObject.getId(), false);
                if (MessageTranslateContentReqBuildHelp.Companion.applyTranslateResult(messageObject, res.result)) {
                    // Stores the un-normalized language, the same raw value that the cache checks
                    // in translateMessage and translateRichMessage compare against. Bit 1 is the
                    // flag that hasTranslation reads when no summary is open.
                    messageObject.messageOwner.translatedToLanguage = language;
                    messageObject.messageOwner.translatedTextFlag |= 1;
                    // The changed message fields are written to storage before listeners are
                    // notified.
                    getMessagesStorage().updateMessageCustomParams(messageObject.getDialogId(), messageObject.messageOwner);
                    NotificationCenter.getInstance(currentAccount).postNotificationName(
                            NotificationCenter.aiTranslated, targetTranslateMessage, false, true, true, true);
                    return;
                } else {
                    NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.showBulletin, 1,
                            LocaleController.getString("TranslationFailedAlert2", R.string.TranslationFailedAlert2));
                    return;
                }
            }
        }
        if (error != null) {
            finishLoadingFor(messageObject.getDialogId(), messageObject.getId(), true);
        }
    }

    /**
     * A summary success posts aiTranslated with true as the first flag after the message, where
     * the other paths pass false. An error also shows the failure bulletin, unlike
     * onTranslateResult.
     */
    private void onSummaryDone(MessageObject messageObject, MessageObject targetTranslateMessage, TLRPC.TL_error error) {
        if (error == null) {
            finishLoadingFor(messageObject.getDialogId(), messageObject.getId(), false);
            NotificationCenter.getInstance(currentAccount).postNotificationName(
                    NotificationCenter.aiTranslated, targetTranslateMessage, true, true, true, true);

        } else {
            finishLoadingFor(messageObject.getDialogId(), messageObject.getId(), true);
            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.showBulletin, 1,
                    LocaleController.getString("TranslationFailedAlert2", R.string.TranslationFailedAlert2));
        }
    }

    /**
     * Same as onSummaryDone, except that aiTranslated gets false as its first flag.
     */
    private void onRichTranslateDone(MessageObject messageObject, MessageObject targetTranslateMessage, TLRPC.TL_error error) {
        if (error == null) {
            finishLoadingFor(messageObject.getDialogId(), messageObject.getId(), false);
            NotificationCenter.getInstance(currentAccount).postNotificationName(
                    NotificationCenter.aiTranslated, targetTranslateMessage, false, true, true, true);

        } else {
            finishLoadingFor(messageObject.getDialogId(), messageObject.getId(), true);
            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.showBulletin, 1,
                    LocaleController.getString("TranslationFailedAlert2", R.string.TranslationFailedAlert2));
        }
    }

    /**
     * Dismiss listener of the current dialog: it drops the dialog reference and the tracked
     * message, so the next showLoading builds a new dialog.
     */
    private void onLoadingDismissed(DialogInterface dialogInterface) {
        loadingDialog = null;
        dialogId = Long.MIN_VALUE;
        messageId = 0;
    }

    /**
     * Closes any dialog without the error state and forgets the tracked message; the dialog
     * reference is cleared only by the dismiss listener.
     */
    public void resetState() {
        dismissLoading(false);
        dialogId = Long.MIN_VALUE;
        messageId = 0;
    }

    /**
     * Results for any message other than the tracked one are ignored, so a reply for an earlier
     * message cannot close or flag the current dialog.
     */
    private void finishLoadingFor(long dialogId, int messageId, boolean isError) {
        if (this.dialogId == dialogId && this.messageId == messageId) {
            dismissLoading(isError);
        }
    }

    /**
     * On error, a visible dialog stays open and switches to state 3 instead of closing. In every
     * other case it is dismissed, including an error while the dialog is hidden. With no dialog
     * this does nothing.
     */
    private void dismissLoading(boolean isError) {
        if (loadingDialog == null) return;
        if (isError && loadingDialog.isShowing()) {
            loadingDialog.setState(3); // ERROR
        } else {
            loadingDialog.dismiss();
        }
    }

    private void showLoading(Runnable onTap) {
        // A dialog already on screen is kept and no new one is built.
        if (loadingDialog != null && loadingDialog.isShowing()) return;

        // Without a launch activity or its Activity no dialog appears, but the ids set by the
        // caller stay recorded.
        LaunchActivityProvider launchActivity = MainEntranceHelper.getILaunchActivity();
        if (launchActivity == null) return;

        Activity activity = launchActivity.getActivity();
        if (activity == null) return;

        loadingDialog = new TranslateDialog(activity);
        loadingDialog.setTextRes(R.string.AiCalibrating);
        loadingDialog.setDuration(2000L);
        loadingDialog.setState(0);

        loadingDialog.setOnDismissListener(dialogInterface -> onLoadingDismissed(dialogInterface));
        // A tap first closes the dialog without the error state, then runs the caller's action.
        loadingDialog.setOnTapListener(() -> dismissLoadingAndRun(onTap));
        loadingDialog.show();
    }

    private void dismissLoadingAndRun(Runnable onTap) {
        dismissLoading(false);
        onTap.run();
    }

    private void onTranslateCallback(MessageObject messageObject, MessageObject targetTranslateMessage, String language, TLObject response, TLRPC.TL_error error) {
        onTranslateResult(messageObject, targetTranslateMessage, language, response, error);
    }

    /**
     * Reads stored flags rather than pending state: bit 2 when the summary is open, bit 1
     * otherwise. Example: flag 1 with summarizedOpen true gives false, while flag 3 gives true
     * either way.
     */
    public static boolean hasTranslation(MessageObject messageObject) {
        if (messageObject == null || messageObject.messageOwner == null) return false;
        int translatedTextFlag = messageObject.messageOwner.translatedTextFlag;
        if (messageObject.messageOwner.summarizedOpen) {
            return (translatedTextFlag & 2) != 0;
        }
        return (translatedTextFlag & 1) != 0;
    }
}
