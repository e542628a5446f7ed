/*
 * Coordinates AI translation of messages for one account: a caller creates a TranslateTask for a
 * (dialog id, message id) key, then calls translate, which picks the summary, rich-text or
 * plain-text path and reports the outcome back to the task. A task stays in pendingTasks until its
 * first outcome removes it, so each key reports once and outcomes from replaced tasks are ignored.
 * One progress dialog at a time is tied to the message named by the dialogId and messageId fields.
 * Results for that message dismiss it, and a user cancel clears that message's requests.
 */
package app.translate2;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Pair;

import com.lanmerex.common.MainEntranceHelper;
import com.lanmerex.config.UserConfig;
import com.lanmerex.language.AbstractTranslationController;
import com.lanmerex.language.MessageTranslateContentReqBuildHelp;
import com.lanmerex.language.TranslationManager;
import com.lanmerex.tlog.TLog;

import java.util.Objects;

import java.util.HashMap;

import app.analytics4.TranslateReporter;
import launch.ILaunchActivity;
import app.translate3.PretranslateLoadingDialog;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public class AiTranslationManager extends AbstractTranslationController {

    /**
     * Keyed by (dialog id, message id), so there is at most one task per message; a task counts as
     * current only while it is the mapped value for its key.
     */
    public final HashMap<Pair<Long, Integer>, TranslateTask> pendingTasks = new HashMap<>();

    /**
     * Together with dialogId, names the message the progress dialog belongs to; 0 here and
     * Long.MIN_VALUE in dialogId mean no message.
     */
    public int messageId;
    public PretranslateLoadingDialog progressDialog = null;
    public long dialogId = Long.MIN_VALUE;

    public AiTranslationManager(int currentAccount, TranslationManager translationManager) {
        super(currentAccount, translationManager);
    }

    /**
     * One translation attempt plus the values sent to analytics; startTime is taken at
     * construction, so the reported cost runs from creation to the first outcome.
     */
    public final class TranslateTask {
        public final Pair<Long, Integer> key;
        public final MessageObject message;
        public final long startTime = SystemClock.elapsedRealtime();
        public final String reportTag;
        public final String reportTarget;
        public final String reportLanguage;
        public final Integer userId;

        public TranslateTask(Pair<Long, Integer> key, MessageObject message,
                              String reportTag, String reportTarget, String reportLanguage, Integer userId) {
            this.key = key;
            this.message = message;
            this.reportTag = reportTag;
            this.reportTarget = reportTarget;
            this.reportLanguage = reportLanguage;
            this.userId = userId;
        }


        /**
         * Compares identity, not equality, so a newer task stored under the same key makes this
         * one stale.
         */
        public boolean isCurrent() {
            return pendingTasks.get(key) == this;
        }

        /**
         * Cancelling only reports the "cancel" outcome, which removes a current task; it stops no
         * request by itself.
         */
        public void cancel() {
            reportOutcome("cancel", null);
        }

        /**
         * Only a current task may clear. It reports cancel first, which removes it from
         * pendingTasks, then cancels the message's requests and closes the progress dialog if one
         * of those requests was pending.
         */
        public void clearState() {
            if (!isCurrent()) {
                return;
            }
            cancel();
            clearTranslationState(key.first, key.second);
        }

        /**
         * A null or non-timeout error maps to "fail", with the error code passed as httpStatus
         * unless the error is null or its code is 0. Code -100, or text "timeout" in any case,
         * maps to "timeout". For example, code 400 gives "fail" with 400, while code 0 gives
         * "fail" with null.
         */
        public void onResult(boolean success, TLRPC.TL_error error) {
            if (success) {
                reportOutcome("success", null);
            } else if (error != null && (error.code == -100 || "timeout".equalsIgnoreCase(error.text))) {
                reportOutcome("timeout", null);
            } else {
                reportOutcome("fail", error != null && error.code != 0 ? error.code : null);
            }
        }

        /**
         * Runs its body at most once per task, because removing the key makes isCurrent false for
         * every later call; elapsedRealtime keeps counting through deep sleep, so costMs is not
         * affected by wall-clock changes.
         */
        public final void reportOutcome(String status, Integer httpStatus) {
            if (!isCurrent()) {
                return;
            }
            pendingTasks.remove(key);
            long costMs = SystemClock.elapsedRealtime() - startTime;
            if ("success".equals(status)) {
                TLRPC.Message messageOwner = message.messageOwner;
                if (messageOwner != null) {
                    // Bit 1<<2 falls inside the mask 7 that hasTranslation checks, so once saved,
                    // createTask refuses new tasks for this message.
                    messageOwner.translatedTextFlag |= 1<<2;
                    // A failed save is logged by exception class only and does not stop the
                    // report.
                    try {
                        storageOf(AiTranslationManager.this).updateMessageCustomParams(key.first, message.messageOwner);
                    } catch (Exception e) {
                        TLog.e("translate_ai_fix", "save_fix_failed="+e.getClass().getSimpleName());
                    }
                }
            }
            // Without a tag nothing goes to analytics, but the removal and the success flag above
            // have already happened.
            if (reportTag == null) {
                return;
            }
            try {
                Integer remaining = null;
                if (userId != null) {
                    UserConfig userConfig = UserConfig.Companion.getInstance(accountIdOf(AiTranslationManager.this));
                    Integer limit = userConfig.getTranslateLimit(userId, 1);
                    Integer count = userConfig.getTranslateCount(userId, 1);
                    // remaining is sent only when both values exist and 0 <= count <= limit. For
                    // example, limit 20 and count 5 give 15, while count 25 gives null.
                    if (limit != null && count != null && count >= 0 && count <= limit) {
                        remaining = limit - count;
                    }
                }
                // Any reporting exception is caught and logged, so it never reaches whoever
                // triggered the outcome.
                TranslateReporter.INSTANCE.reportTranslateAiFix(reportTag, reportTarget, reportLanguage, status, costMs, httpStatus, remaining,
                        currentAccountOf(AiTranslationManager.this));
            } catch (Exception e) {
                TLog.e("translate_ai_fix", "report_failed="+e.getClass().getSimpleName());
            }
        }
    }

    /**
     * Acts only when request kind 4, 5 or 6 is pending for the message. The fields are overwritten
     * before showProgressThen runs, even when it returns early because a dialog is already
     * showing.
     */
    @Override
    public void onRequestStateChanged(long dialogId, int messageId) {
        if (!hasPendingRequest(4, dialogId, messageId)
                && !hasPendingRequest(5, dialogId, messageId)
                && !hasPendingRequest(6, dialogId, messageId)) {
            return;
        }
        this.dialogId = dialogId;
        this.messageId = messageId;
        showProgressThen(() -> clearTranslationState(dialogId, messageId));
    }

    /**
     * Hands task.cancel to the base controller as the cancel action for requestId, so cancelling
     * that request reports the task as cancelled; a null task is simply not attached.
     */
    public final void attachTask(long requestId, TranslateTask task) {
        if (task == null) {
            return;
        }
        setCancelAction(requestId, task::cancel);
    }

    /**
     * With the summary open, kind 2 or 6 counts as in flight; kind 4 always counts; kind 5 counts
     * only for rich messages.
     */
    public boolean isTranslationActive(MessageObject message) {
        if (message == null || message.messageOwner == null) {
            return false;
        }
        if (message.messageOwner.summarizedOpen && (hasPendingRequest(2, message.getDialogId(), message.getId()) || hasPendingRequest(6, message.getDialogId(), message.getId()))) {
            return true;
        }
        if (hasPendingRequest(4, message.getDialogId(), message.getId())) {
            return true;
        }
       return (message.messageOwner.rich_message != null && hasPendingRequest(5, message.getDialogId(), message.getId()));
    }

    /**
     * Returns without showing anything, and without ever running b, when a dialog is visible or
     * there is no launch activity. Otherwise b runs only when the user cancels, after the dialog
     * is dismissed.
     */
    public final void showProgressThen(Runnable b) {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }

        ILaunchActivity iLaunchActivity = MainEntranceHelper.getILaunchActivity();
        if (iLaunchActivity == null) {
            return;
        }
        Activity activity = iLaunchActivity.getActivity();
        if (activity == null) {
            return;
        }

        progressDialog = new PretranslateLoadingDialog(activity);
        progressDialog.setTextResId(R.string.AiCalibrating);
        progressDialog.setDelayMillis(2000L);
        progressDialog.setState(0);
        // Together with reset, this listener is the only code that unties the dialog from its
        // message, so every dismissal path frees the fields for the next show.
        progressDialog.setOnDismissListener(dialog -> {
            progressDialog = null;
            dialogId = Long.MIN_VALUE;
            messageId = 0;
        });
        progressDialog.setCancelListener(() -> {
            dismissProgress(false);
            b.run();
        });
        progressDialog.show();
    }

    /**
     * Clears the tied message at once instead of waiting for the dismiss listener.
     */
    public void reset() {
        dismissProgress(false);
        dialogId = Long.MIN_VALUE;
        messageId = 0;
    }

    /**
     * With completed true and the dialog visible, it switches to state 3 and is not dismissed;
     * otherwise it is dismissed, and progressDialog stays set until the dismiss listener nulls it.
     */
    public final void dismissProgress(boolean completed) {
        if (progressDialog == null) {
            return;
        }
        if (completed && progressDialog.isShowing()) {
            progressDialog.setState(3);
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns null when the message is missing, already has any of flag bits 1, 2 or 4, already
     * has a pending task, or has a request in flight. Callers must allow for null; translate
     * accepts a null task.
     */
    public AiTranslationManager.TranslateTask createTask(MessageObject message, String reportTag, String reportTarget, String reportLanguage, Integer userId) {
        if (message == null || message.messageOwner == null) {
            return null;
        }
        if (hasTranslation(message)) {
            return null;
        }
        Pair<Long, Integer> key = Pair.create(message.getDialogId(), message.getId());
        if (pendingTasks.containsKey(key)) {
            return null;
        }
        if (isTranslationActive(message)) {
            return null;
        }
        AiTranslationManager.TranslateTask task = new AiTranslationManager.TranslateTask(key, message, reportTag, reportTarget, reportLanguage, userId);
        pendingTasks.put(key, task);
        return task;
    }

    public final boolean handleTranslateResult(MessageObject message, MessageObject renderMessage, String toLang, TLObject response, TLRPC.TL_error error) {
        // Any other response type is treated as having no result, so only the error branch below
        // can apply.
        TLRPC.TL_messages_translateResult res = response instanceof TLRPC.TL_messages_translateResult ? (TLRPC.TL_messages_translateResult) response : null;
        if (res != null && !res.result.isEmpty()) {
            // The dialog closes before the result is applied, so it also closes when applying
            // fails.
            dismissProgressFor(message.getDialogId(), message.getId(), false);
            if (MessageTranslateContentReqBuildHelp.instance.applyTranslation(message, res.result)) {
                message.messageOwner.translatedToLanguage = toLang;
                message.messageOwner.translatedTextFlag |= 1;
                getMessagesStorage().updateMessageCustomParams(message.getDialogId(), message.messageOwner);
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.aiTranslated, renderMessage, false, true, true, true);
                return true;
            }
            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.showBulletin, 1, LocaleController.getString("TranslationFailedAlert2", R.string.TranslationFailedAlert2));
            return false;
        }

        // An empty result with no error returns false and leaves the dialog alone; an error marks
        // it completed.
        if (error != null) {
            dismissProgressFor(message.getDialogId(), message.getId(), true);
        }
        return false;
    }


    /**
     * Only touches the dialog when it is tied to exactly this message, so results for other
     * messages leave it open.
     */
    public final void dismissProgressFor(long dialogId, int messageId, boolean completed) {
        if (this.dialogId == dialogId && this.messageId == messageId) {
            dismissProgress(completed);
        }
    }


    /**
     * The order of checks matters. An in-flight request cancels the task so it leaves
     * pendingTasks. The summary path is chosen before the translatable-text check, and the rich
     * path before the cached-result shortcut. A message already translated to lang with bit 1 set
     * re-posts aiTranslated and succeeds without a request.
     */
    public void translate(MessageObject message, MessageObject renderMessage, String lang, AiTranslationManager.TranslateTask task) {
        if (message == null || message.messageOwner == null) {
            notifyTaskResult(task, false, null);
            return;
        }
        if (isTranslationActive(message)) {
            cancelTask(task);
            return;
        }

        if (message.messageOwner.summarizedOpen) {
            translateSummaryMessage(message, renderMessage, lang, task);
            return;
        }

        if (!TranslationManager.hasTranslatableText(message)) {
            notifyTaskResult(task, false, null);
            return;
        }

        long dialogId = message.getDialogId();

        if (message.messageOwner.rich_message != null) {
            translateRich(message, renderMessage, lang, task);
            return;
        }

        if (message.isTranslated() && Objects.equals(lang, message.messageOwner.translatedToLanguage) && (message.messageOwner.translatedTextFlag & 1) != 0) {
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.aiTranslated, renderMessage, false, true, true, true);
            notifyTaskResult(task, true, null);
            return;
        }

        TLRPC.TL_messages_translateText req = new TLRPC.TL_messages_translateText();
        req.flags |= 2;
        req.peer = getMessagesController().getInputPeer(dialogId);
        req.id.add(message.getId());
        // Only the request uses the normalized locale; handleTranslateResult stores the raw lang,
        // which is what the cached-result check compares against.
        req.to_lang = TranslationManager.normalizeLocale(lang);
        req.text = MessageTranslateContentReqBuildHelp.instance.collectTranslatableTexts(message);

        long requestId = translateWithRequest(message, req, (response, error) -> {
            boolean success = handleTranslateResult(message, renderMessage, lang, response, error);
            notifyTaskResult(task, success, error);
        });
        attachTask(requestId, task);
        // A zero requestId is treated as not sent, so the task is failed at once; attachTask has
        // already run with it.
        if (requestId == 0) {
            notifyTaskResult(task, false, null);
        }
    }

    /**
     * A null lang falls back to the target language, and an empty or missing one fails with a
     * bulletin before any request. On error the dialog is marked completed; on success it is
     * dismissed.
     */
    public final void translateSummaryMessage(MessageObject message, MessageObject renderMessage, String lang, AiTranslationManager.TranslateTask task) {
        if (lang == null) {
            lang = TranslationManager.getTargetLanguage();
        }
        if (lang == null || lang.isEmpty()) {
            notifyTaskResult(task, false, null);
            NotificationCenter.getGlobalInstance().postNotificationName(
                    NotificationCenter.showBulletin,
                    1,
                    LocaleController.getString("TranslationFailedAlert2", R.string.TranslationFailedAlert2)
            );
            return;
        }
        long requestId = translateSummary(message, lang, error -> {
            boolean success = error == null;
            if (success) {
                dismissProgressFor(message.getDialogId(), message.getId(), false);
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.aiTranslated, renderMessage, true, true, true, true);
            } else {
                dismissProgressFor(message.getDialogId(), message.getId(), true);
                NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.showBulletin, 1, LocaleController.getString("TranslationFailedAlert2", R.string.TranslationFailedAlert2));
            }
            notifyTaskResult(task, success, error);
        });
        attachTask(requestId, task);
        if (requestId == 0) {
            notifyTaskResult(task, false, null);
            NotificationCenter.getGlobalInstance().postNotificationName(
                    NotificationCenter.showBulletin,
                    1,
                    LocaleController.getString("TranslationFailedAlert2", R.string.TranslationFailedAlert2)
            );
        }
    }

    /**
     * No task is passed, so there is no pendingTasks entry and no analytics report.
     */
    public void translateDefault(MessageObject message, MessageObject renderMessage, String lang) {
        translate(message, renderMessage, lang, null);
    }

    /**
     * The pending check must come before the cancels, which would otherwise hide it; kind 2 is
     * cancelled but does not count toward closing the dialog.
     */
    public void clearTranslationState(long dialogId, int messageId) {
        boolean hadPendingRequest = hasPendingRequest(4, dialogId, messageId)
                || hasPendingRequest(5, dialogId, messageId)
                || hasPendingRequest(6, dialogId, messageId);
        cancelRequestByKey(4, dialogId, messageId);
        cancelRequestByKey(5, dialogId, messageId);
        cancelRequestByKey(2, dialogId, messageId);
        cancelRequestByKey(6, dialogId, messageId);
        if (hadPendingRequest) {
            dismissProgressFor(dialogId, messageId, false);
        }
    }

    public final void translateRich(MessageObject message, MessageObject renderMessage, String lang, AiTranslationManager.TranslateTask task) {
        // Same cached-result shortcut as the plain path: no request is sent when bit 1 is set and
        // the stored language equals lang.
        if (message.isTranslated()
                && Objects.equals(lang, message.messageOwner.translatedToLanguage)
                && (message.messageOwner.translatedTextFlag & 1) != 0) {
            NotificationCenter.getInstance(currentAccount).postNotificationName(
                    NotificationCenter.aiTranslated, renderMessage, false, true, true, true);
            notifyTaskResult(task, true, null);
            return;
        }

        long requestId = translateRichText(message, lang, error -> {
            boolean success = error == null;
            if (success) {
                dismissProgressFor(message.getDialogId(), message.getId(), false);
                NotificationCenter.getInstance(currentAccount).postNotificationName(
                        NotificationCenter.aiTranslated, renderMessage, false, true, true, true);
            } else {
                dismissProgressFor(message.getDialogId(), message.getId(), true);
                NotificationCenter.getGlobalInstance().postNotificationName(
                        NotificationCenter.showBulletin, 1,
                        LocaleController.getString("TranslationFailedAlert2", R.string.TranslationFailedAlert2));
            }
            notifyTaskResult(task, success, error);
        });
        attachTask(requestId, task);
        if (requestId == 0) {
            notifyTaskResult(task, false, null);
            NotificationCenter.getGlobalInstance().postNotificationName(
                    NotificationCenter.showBulletin, 1,
                    LocaleController.getString("TranslationFailedAlert2", R.string.TranslationFailedAlert2));
        }
    }

    /**
     * Returns the live map itself, so callers see and change the manager's tasks.
     */
    public static HashMap<Pair<Long, Integer>, TranslateTask> getPendingTasks(AiTranslationManager aiTranslationManager) {
        return aiTranslationManager.pendingTasks;
    }

    public static void cancelTask(TranslateTask task) {
        if (task != null) {
            task.cancel();
        }
    }

    public static void notifyTaskResult(AiTranslationManager.TranslateTask task, boolean success, TLRPC.TL_error error) {
        if (task != null) {
            task.onResult(success, error);
        }
    }

    public static MessagesStorage storageOf(AiTranslationManager aiTranslationManager) {
        return aiTranslationManager.getMessagesStorage();
    }

    /**
     * Returns the same value as currentAccountOf; TranslateTask uses one for UserConfig and the
     * other for the reporter.
     */
    public static int accountIdOf(AiTranslationManager aiTranslationManager) {
        return aiTranslationManager.currentAccount;
    }

    public static int currentAccountOf(AiTranslationManager aiTranslationManager) {
        return aiTranslationManager.currentAccount;
    }



    /**
     * Mask 7 covers bits 1, 2 and 4, so any of the three counts as translated.
     */
    public static boolean hasTranslation(MessageObject msg) {
        return msg != null && msg.messageOwner != null && (msg.messageOwner.translatedTextFlag & 7) != 0;
    }

    /**
     * With the summary open only bit 2 counts, otherwise only bit 1; bit 4, set on a reported
     * success, is never checked here.
     */
    public static boolean isTranslationShown(MessageObject msg) {
        if (msg == null || msg.messageOwner == null) {
            return false;
        }
        int flag = msg.messageOwner.translatedTextFlag;
        boolean detailedShown = (flag & 2) != 0;

        if (msg.messageOwner.summarizedOpen) {
            return detailedShown;
        }
        boolean quickShown = (flag & 1) != 0;
        return quickShown;
    }


    /**
     * The user reports from's translation as wrong: asks the AI for a new translation of from into
     * offerToReport (the target language when null), drawn into result; the outcome is reported
     * under the "timeline" tag.
     */
    public void reportTranslation(MessageObject from, MessageObject result, String offerToReport) {
        String lang = offerToReport != null ? offerToReport : TranslationManager.getTargetLanguage();
        if (from != null && from.messageOwner != null) {
            // The reported translation is not reused, so a new one is requested.
            from.messageOwner.translatedTextFlag &= ~1;
        }
        AiTranslationManager.TranslateTask task = createTask(from, "timeline", "timeline", lang, null);
        translate(from, result, lang, task);
    }
}
