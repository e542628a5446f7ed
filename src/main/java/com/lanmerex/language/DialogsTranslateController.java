/*
 * Decides per account which dialogs get automatic translation of incoming messages, detects
 * message and story languages, sends translation and summary requests through inherited request
 * helpers, and writes the results back onto MessageObject and StoryItem instances. Per-dialog
 * state lives in the sets and maps keyed by dialog id. loadTranslationSettings restores that state
 * from the account's main settings shortly after construction, and persistTranslationState writes
 * it back after most changes. A message usually passes through translateMessage: while its dialog
 * is not translating, detectMessageLanguage and recordTranslatableMessage decide whether the
 * dialog can be offered translation. Once the dialog is translating, translateMessageToLanguage
 * sends the request and onTranslationResult applies the reply. The UI hears about every change
 * through NotificationCenter events.
 */
package com.lanmerex.language;

import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lanmerex.common.MainEntranceHelper;
import com.lanmerex.config.AppConfig;
import com.lanmerex.config.data.SupportTranslator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import app.bot.auth.NexusWrapException;

import app.translate.DeliveryRequestDelegate;

import app.translate2.MessageLanguageTracker;
import app.translate2.MessageKey;
import app.translate2.LanguageDetectHelper;
import app.translate2.PendingTranslationSets;

import app.analytics4.TranslateSummaryTracker;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.DialogObject;
import org.telegram.messenger.Emoji;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LanguageDetector;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.InputSerializedData;
import org.telegram.tgnet.OutputSerializedData;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.Vector;
import org.telegram.tgnet.tl.TL_stories;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.BulletinFactory;
import org.telegram.ui.LanguageSelectActivity;
import org.telegram.ui.PremiumPreviewFragment;
import org.telegram.ui.RestrictedLanguagesSelectActivity;

/**
 * Relies on inherited helpers such as hasPendingRequest, cancelRequestByKey,
 * translateWithFallbackList and the summarize methods, and reaches TranslationManager through
 * parentServer.
 */
public class DialogsTranslateController extends AbstractTranslationController {
    /**
     * Dialogs that may offer translation. Only these are written by persistTranslationState, and
     * isTranslationEnabledFor requires membership.
     */
    public final Set<Long> translatableDialogs = new HashSet<>();
    /**
     * Dialogs with translation turned off locally, stored under "hidden_translation_at".
     * isTranslationDisabled checks this set before the server-side chat or user flags.
     */
    public final Set<Long> disabledTranslationDialogs = new HashSet<>();
    /**
     * Dialogs where translation is currently switched on. It is not saved as its own key: on load,
     * every restored entry with an unrestricted detected language is put back into both this set
     * and translatableDialogs.
     */
    public final Set<Long> translatingDialogs = new HashSet<>();
    /**
     * Per-dialog source language, taken from MessageLanguageTracker after 50 seen messages or from
     * saved settings.
     */
    public final HashMap<Long, String> detectedLanguages = new HashMap<>();
    /**
     * Per-dialog target language override. A missing entry means the global target from
     * TranslationManager is used.
     */
    public final HashMap<Long, String> targetLanguages = new HashMap<>();
    /**
     * Per-dialog tally of message ids grouped by detection outcome. It is kept only until
     * recordTranslatableMessage marks the dialog translatable, then removed.
     */
    public final HashMap<Long, PendingTranslationSets> pendingResults = new HashMap<>();
    /**
     * Translated copies of reply targets, keyed by dialog id and then message id, so a later
     * top-level pass over the same message can reuse the copy instead of sending a new request.
     */
    public final HashMap<Long, HashMap<Integer, MessageObject>> pendingMessages = new HashMap<>();
    /**
     * Keys are added before a detection starts and removed in both its success and failure
     * callbacks.
     */
    public final HashSet<StoryTranslationKey> pendingStoryDetections = new HashSet<>();
    public final HashSet<MessageTranslationKey> pendingMessageDetections = new HashSet<>();

    /**
     * Loading saved settings is posted to the UI thread 150 ms later instead of running inside the
     * constructor.
     */
    public DialogsTranslateController(int account, TranslationManager server) {
        super(account, server);
        AndroidUtilities.runOnUIThread(this::loadTranslationSettings, 150L);
    }


    public boolean isDialogTranslating(long dialogId) {
        return translatingDialogs.contains(dialogId);
    }


    /**
     * Cancels request kinds 0 to 3 for this dialog and classGuid. These are the same kinds that
     * shouldShowTranslation tests.
     */
    public void clearDialogTranslations(long dialogId, int classGuid) {
        cancelRequestByKey(1, dialogId, classGuid);
        cancelRequestByKey(0, dialogId, classGuid);
        cancelRequestByKey(2, dialogId, classGuid);
        cancelRequestByKey(3, dialogId, classGuid);
    }


    /**
     * Applies one translation reply to msg. It returns null, and never runs the callback, when the
     * message was deleted or edited after the request went out. It returns true only when the
     * reply was applied. On every other path it returns false, and it runs the callback except on
     * a TO_LANG_INVALID error or when applyTranslation rejects the result. Example: three texts
     * were sent but two results came back, so nothing is applied, the callback runs and the result
     * is false.
     */
    public final Boolean onTranslationResult(MessageObject msg, String lang, int textCount, long editDate, Utilities.Callback2<Integer, String> callback, TLObject response, TLRPC.TL_error error) {
        if (msg.deleted || msg.deletedByThanos) return null;
        // edit_date was captured when the request was built, so a mismatch means the text changed
        // and the reply would belong to an older version.
        if (msg.messageOwner == null || msg.messageOwner.edit_date != editDate) return null;
        if (response instanceof TLRPC.TL_messages_translateResult res) {
            // Results are matched to sent texts by position, so any count mismatch discards the
            // whole reply.
            if (res.result != null && res.result.size() == textCount) {
                try {
                    // A rejected result re-posts messageTranslating so the UI can leave its
                    // loading state. The callback is not run on this path.
                    if (!MessageTranslateContentReqBuildHelp.INSTANCE.applyTranslation(msg, res.result)) {
                        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.messageTranslating, msg);
                        return false;
                    }
                    msg.messageOwner.translatedToLanguage = lang;
                    // Clears bit 0 of translatedTextFlag once a fresh translation is stored.
                    msg.messageOwner.translatedTextFlag &= ~1;

                    // Persists before notifying, so listeners that reload custom params see the
                    // new translation.
                    getMessagesStorage().updateMessageCustomParams(msg.getDialogId(), msg.messageOwner);
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.messageTranslated, msg, false, false, false, false);
                    // The dialog-list copy of the same message is a separate object. Only the
                    // first match with the same id is synced, and updateInterfaces is posted only
                    // when its displayed translation actually changed.
                    var array = getMessagesController().dialogMessage.get(msg.getDialogId());
                    if (array != null) {
                        for (MessageObject message : array) {
                            if (message != null && message.getId() == msg.getId()) {
                                message.syncTranslateResult(msg);
                                if (message.updateTranslation()) {
                                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.updateInterfaces, 0);
                                }
                                break;
                            }
                        }
                    }
                    callback.run(msg.getId(), lang);
                    return true;
                } catch (IndexOutOfBoundsException e) {
                    FirebaseCrashlytics.getInstance().recordException(new NexusWrapException("dialogTranslate-index", e));
                    callback.run(msg.getId(), lang);
                    return false;
                }
            }
            callback.run(msg.getId(), lang);
            return false;
        }
        // An invalid target language ends quietly, without the callback, so a waiting child
        // message is not cached.
        if (error != null && "TO_LANG_INVALID".equals(error.text)) {
            return false;
        }
        // Quota errors show a global bulletin but still fall through to the callback like any
        // other failure.
        if (error != null && "QUOTA_EXCEEDED".equals(error.text)) {
            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.showBulletin, 1, LocaleController.getString(R.string.TranslationFailedAlert1));
        }
        callback.run(msg.getId(), lang);
        return false;
    }


    /**
     * When the message already has an originalLanguage, targetLang is replaced by it. The second
     * branch then only checks that this language is not restricted. When neither is known and
     * targetLang is null, the message must already be translated into the current global target.
     * The result is always false for empty text or when messageObject.translated is set. Example:
     * originalLanguage "de", restricted set {"en"}, not yet translated, gives true.
     */
    public boolean needsTranslation(MessageObject messageObject, String targetLang) {
        String ll = null;
        if (messageObject != null && messageObject.messageOwner != null) {
            ll = messageObject.messageOwner.originalLanguage;
        }

        if (ll != null) {
            targetLang = ll;
        }

        if (messageObject != null && messageObject.messageOwner != null && !TextUtils.isEmpty(messageObject.messageOwner.message) && (((targetLang == null && messageObject.isTranslated() && TextUtils.equals(messageObject.messageOwner.translatedToLanguage, TranslationManager.getTargetLanguage())) || (targetLang != null && !RestrictedLanguagesSelectActivity.getRestrictedLanguages().contains(messageObject.messageOwner.originalLanguage)))) && !messageObject.translated) {
            return true;
        }
        return false;
    }


    /**
     * Same rule as needsTranslation, applied to story captions. Captions made only of emoji are
     * never translated.
     */
    public boolean storyNeedsTranslation(TL_stories.StoryItem storyItem) {
        return storyItem != null && !TextUtils.isEmpty(storyItem.caption) && !Emoji.fullyConsistsOfEmojis(storyItem.caption) &&
                ((storyItem.detectedLng == null && storyItem.translatedText != null && TextUtils.equals(storyItem.translatedLng, TranslationManager.getTargetLanguage())) ||
                        (storyItem.detectedLng != null && !RestrictedLanguagesSelectActivity.getRestrictedLanguages().contains(storyItem.detectedLng)));
    }


    public void resetDialogTranslation(long dialogId, int classGuid) {
        clearDialogTranslations(dialogId, classGuid);
    }


    /**
     * Unlike resetDialogTranslation, this cancels the dialog's requests without a classGuid.
     */
    public void dropDialogTranslation(long dialogId) {
        cancelRequestsForDialog(dialogId);
    }


    /**
     * Main per-message entry point. dialogScope says the call comes from a dialog view, and child
     * marks a reply target handled on behalf of its parent. The checks run in order: an
     * untranslated open summary is fetched first, even before the chat-button check. Without
     * dialog translation the message only feeds language detection. Otherwise exactly one of the
     * rich-message, summary, already-translated or plain-request branches runs.
     */
    public final void translateMessage(MessageObject message, boolean dialogScope, boolean child) {
        if (message == null || message.messageOwner == null) return;

        long dialogId = message.getDialogId();
        // The summary is requested in the original language (lang null) only while the dialog is
        // not translating. A translating dialog gets a translated summary from the summarizedOpen
        // branch further down.
        if (dialogScope && message.messageOwner.summarizedOpen && message.messageOwner.summaryText == null && !isDialogTranslating(dialogId)) {
            if (!hasPendingRequest(2, dialogId, message.getId()) && TranslationManager.canSummarize(message)) {
                // A null summary closes the summary view again so the message falls back to its
                // normal text.
                requestSummary(message, null, (summaryText) -> {
                    message.messageOwner.summaryText = summaryText;
                    message.messageOwner.translatedSummaryLanguage = null;
                    if (summaryText == null) message.messageOwner.summarizedOpen = false;
                    getMessagesStorage().updateMessageCustomParams(dialogId, message.messageOwner);
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.messageTranslated, message, true, true, false, false);
                });
            }
        }
        if (!parentServer.isChatButtonVisible()) return;
        // Messages that parentServer reports as AI- or timeline-translatable stop here unless
        // their summary is open.
        if (parentServer.isAiTranslatable(message) && !message.messageOwner.summarizedOpen) return;
        if (parentServer.isTimelineTranslatable(message) && !message.messageOwner.summarizedOpen) return;
        // The tracker still has a detection pending for this message, so nothing is decided until
        // its language is known.
        if (message.messageOwner.originalLanguage == null && MessageLanguageTracker.checkPendingLanguage(message)) return;


        // Reply targets are processed first with child=true. Child calls never recurse further, so
        // only one level of replies is followed.
        if (!child && message.replyMessageObject != null) {
            translateMessage(message.replyMessageObject, dialogScope, true);
        }

        if (!TranslationManager.isIncomingTextTranslatable(message)) return;
        // While the dialog is not translating, the message only feeds language detection, which
        // can make the dialog translatable.
        if (!isDialogTranslating(dialogId)) {
            detectMessageLanguage(message);
            return;
        }

        // Adopts the tracker's dialog language once, after at least 50 messages have been seen,
        // and saves it right away so it survives restarts.
        if (!detectedLanguages.containsKey(dialogId) && MessageLanguageTracker.getSeenCount(dialogId) >= 50) {
            String lang = MessageLanguageTracker.getLanguage(dialogId);
            if (lang != null) {
                detectedLanguages.put(dialogId, lang);
                persistTranslationState();
            }
        }

        // A dialog with translation disabled is still handled when the global auto-translate
        // setting is on.
        if (isTranslationDisabled(dialogId) && !LanguageSelectActivity.getAutoTranslate()) return;
        String lang = getTranslateLanguage(dialogId);
        if (RestrictedLanguagesSelectActivity.getRestrictedLanguages().contains(message.messageOwner.originalLanguage)) return;

        MessageObject translated;
        // For a top-level message not yet translated into lang, a copy cached earlier as a reply
        // target is reused and its result copied onto this message.
        if (!child && (!message.isTranslated() || !lang.equals(message.messageOwner.translatedToLanguage)) && (translated = getTranslatedMessage(dialogId, message.getId())) != null) {
            message.syncTranslateResult(translated);
        } else {
            translated = message;
        }
        // Returns when the call is outside dialog scope, the dialog is no longer translating, or a
        // request for this message is already in flight.
        if (!dialogScope || !isDialogTranslating(dialogId) || shouldShowTranslation(translated)) return;

        // Rich messages keep their translation in translatedRichMessage and use their own request
        // path. Only the error text of the reply is checked here.
        if (translated.messageOwner.rich_message != null) {
            if (translated.messageOwner.translatedRichMessage == null || !lang.equals(translated.messageOwner.translatedToLanguage)) {
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.messageTranslating, translated);

                MessageObject finalTranslated = translated;
                translateRichMessage(translated, lang, (error) -> {
                    if (error == null && finalTranslated.messageOwner.translatedRichMessage != null) {
                        // Child results are cached so the parent-level pass can reuse them through
                        // getTranslatedMessage.
                        if (child) putPendingMessage(finalTranslated);

                        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.messageTranslated, finalTranslated, false, false, false, false);
                        var array = getMessagesController().dialogMessage.get(dialogId);
                        if (array != null) {
                            for (int i = 0; i < array.size(); ++i) {
                                MessageObject message2 = array.get(i);
                                if (message2 != null && message2.getId() == finalTranslated.getId()) {
                                    message2.syncTranslateResult(finalTranslated);
                                    if (message2.updateTranslation()) {
                                        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.updateInterfaces, 0);
                                    }
                                    break;
                                }
                            }
                        }
                    } else if (error != null) {
                        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.messageTranslating, finalTranslated);
                        // Quota errors get their own alert text, and every other error gets the
                        // generic one.
                        int stringRes = "QUOTA_EXCEEDED".equals(error.text) ? R.string.TranslationFailedAlert1 : R.string.TranslationFailedAlert2;
                        NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.showBulletin, 1, LocaleController.getString(stringRes));
                    }
                });
            }
        } else if (translated.messageOwner.summarizedOpen) {
            // Fetches a translated summary when none exists yet or it targets another language,
            // and only if TranslationManager allows summarizing this message.
            if ((translated.messageOwner.translatedSummaryText == null || !lang.equals(translated.messageOwner.translatedSummaryLanguage)) && TranslationManager.canSummarize(translated)) {
                MessageObject finalTranslated1 = translated;
                requestSummary(translated, lang, (summaryText) -> {
                    if (summaryText == null) finalTranslated1.messageOwner.summarizedOpen = false;
                    getMessagesStorage().updateMessageCustomParams(dialogId, finalTranslated1.messageOwner);
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.messageTranslated, finalTranslated1, true, summaryText != null, false, false);
                });
            }
        } else if (translated.isTranslated() && lang.equals(translated.messageOwner.translatedToLanguage)) {
            if (!TextUtils.equals(translated.language, lang)) {
                // The translator name shown defaults to "GOOGLE" when no translator id is set or
                // AppConfig has no entry for that id.
                Integer tap = TranslationManager.instanceFor(currentAccount).getTranslatorId();
                String translatorName = "GOOGLE";
                if (tap != null) {
                    SupportTranslator t = AppConfig.Companion.getInstance().findTranslator(tap, 0);
                    if (t != null) translatorName = t.getDisplay();
                }
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.mdTranslateControllerStart, translated, true, lang, translatorName);
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.messageTranslated, translated, false, false, false, false);
            } else if (child) {
                putPendingMessage(translated);
            }
        } else {
            Integer tap = TranslationManager.instanceFor(currentAccount).getTranslatorId();
            String translatorName = "GOOGLE";
            if (tap != null) {
                SupportTranslator t = AppConfig.Companion.getInstance().findTranslator(tap, 0);
                if (t != null) translatorName = t.getDisplay();
            }
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.mdTranslateControllerStart, translated, true, lang, translatorName);
            MessageObject finalTranslated2 = translated;
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.messageTranslating, translated);
            // The callback only caches children. Applying the result and notifying the UI happen
            // in onTranslationResult.
            translateMessageToLanguage(translated, lang, (id, text) -> {
                if (child) {
                    putPendingMessage(finalTranslated2);
                }
            });
        }
    }


    /**
     * Background detection used to decide whether a dialog can be offered translation. It uses
     * LanguageDetectHelper with a MessageKey whose third part is 0, and skips dialogs already
     * enabled or keys already queued. A null result or a failure stores "und", so the message is
     * not sent to detection again. Only the success path goes on to recordTranslatableMessage.
     */
    public final void detectMessageLanguage(MessageObject message) {
        if (!LanguageDetectHelper.isDetectorSupported()) return;
        String detectText = getTranslatableText(message);
        // 此消息不可翻译或无可检测内容
        if (!TranslationManager.isIncomingTextTranslatable(message) || message.messageOwner == null || TextUtils.isEmpty(detectText))
            return;
        // 已检测语言则不再重复识别
        if (message.messageOwner.originalLanguage != null) {
            recordTranslatableMessage(message);
            return;
        }

        long dialogId = message.getDialogId();
        MessageKey key = new MessageKey(dialogId, message.getId(), 0);

        // 会话已可翻译或识别已在队列中
        if (isTranslationEnabledFor(dialogId) || LanguageDetectHelper.isPending(key)) return;
        LanguageDetectHelper.detectLanguage(key, detectText, (detected) -> {
                    // The language is written only if still null, so a value set meanwhile by
                    // another detection is kept. Storage is updated either way.
                    if (message.messageOwner.originalLanguage == null) {
                        // 记录检测到的语言
                        message.messageOwner.originalLanguage = detected != null ? detected : "und";
                    }

                    getMessagesStorage().updateMessageCustomParams(dialogId, message.messageOwner);
                    recordTranslatableMessage(message);
                }, (e) -> {
                    if (message.messageOwner.originalLanguage == null) {
                        // 检测失败同样记录结果避免反复尝试
                        message.messageOwner.originalLanguage = "und";
                    }
                    getMessagesStorage().updateMessageCustomParams(dialogId, message.messageOwner);
                }
        );
    }


    public void refreshDialogTranslation(long dialogId) {
        // Only reloads when the chat translate button is visible, and reloadTranslationResults
        // itself ignores dialogs that are not translating.
        if (!parentServer.isChatButtonVisible()) return;
        reloadTranslationResults(dialogId);
    }


    /**
     * Removes dialogs whose detected language is now in the restricted list from both the
     * translatable and translating sets, and cancels their requests. Dialogs without a detected
     * language are kept. pendingResults is dropped entirely, so classification starts over. State
     * is saved before the dialogTranslate events go out, all inside the object's monitor.
     */
    public void pruneRestrictedDialogs() {
        synchronized (this) {
            pendingResults.clear();
            ArrayList<Long> cleaned = new ArrayList<>();
            HashSet<String> restricted = RestrictedLanguagesSelectActivity.getRestrictedLanguages();
            for (Iterator<Long> iterator = translatableDialogs.iterator(); iterator.hasNext(); ) {
                long dialogId = iterator.next();
                String detected = detectedLanguages.get(dialogId);
                if (detected != null && restricted.contains(detected)) {
                    dropDialogTranslation(dialogId);
                    translatingDialogs.remove(dialogId);
                    iterator.remove();
                    cleaned.add(dialogId);
                }
            }
            persistTranslationState();
            for (long id : cleaned) {
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.dialogTranslate, id, false);
            }
        }
    }


    public void flushTranslatingDialogs() {
        // The ids are copied before clearing so each one can still be cancelled and announced
        // afterwards. The empty state is saved before any listener is told.
        ArrayList<Long> cleaned = new ArrayList<>(translatingDialogs);
        translatingDialogs.clear();
        persistTranslationState();
        for (long id : cleaned) {
            dropDialogTranslation(id);
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.dialogTranslate, id, false);
        }
    }


    public void addTranslationListener(long dialogId, TranslateSummaryTracker listener) {
        parentServer.getSummaryTrackers().addTracker(dialogId, listener);
    }


    /**
     * Callback-based detection through LanguageDetector. A stored originalLanguage is returned at
     * once. With no detector support or empty text it returns without ever running the callback.
     * Both outcomes are applied on the UI thread and persisted, and a failure reports and stores
     * "und".
     */
    public void detectLanguage(MessageObject messageObject, Utilities.Callback<String> callback) {
        if (messageObject == null || messageObject.messageOwner == null || !LanguageDetector.hasSupport() || TextUtils.isEmpty(messageObject.messageOwner.message)) {
            return;
        }
        if (!TextUtils.isEmpty(messageObject.messageOwner.originalLanguage)) {
            if (callback != null) callback.run(messageObject.messageOwner.originalLanguage);
            return;
        }
        MessageTranslationKey key = new MessageTranslationKey(messageObject);
        if (pendingMessageDetections.contains(key)) return;
        pendingMessageDetections.add(key);

        LanguageDetector.detectLanguage(messageObject.messageOwner.message, (result) -> AndroidUtilities.runOnUIThread(() -> {
            messageObject.messageOwner.originalLanguage = result;
            getMessagesStorage().updateMessageCustomParams(key.dialogId, messageObject.messageOwner);
            pendingMessageDetections.remove(key);
            if (callback != null) callback.run(result);
        }), (e) -> AndroidUtilities.runOnUIThread(() -> {
            messageObject.messageOwner.originalLanguage = "und";
            getMessagesStorage().updateMessageCustomParams(key.dialogId, messageObject.messageOwner);
            pendingMessageDetections.remove(key);
            if (callback != null) callback.run("und");
        }));
    }


    /**
     * Detects a story caption's language once. Stories with detectedLng already set, including
     * "und" from an earlier failure, are skipped. The result is written back through the stories
     * storage on the UI thread.
     */
    public void detectStoryLanguage(TL_stories.StoryItem storyItem) {
        if (storyItem == null || storyItem.detectedLng != null || TextUtils.isEmpty(storyItem.caption) || !LanguageDetector.hasSupport())
            return;
        StoryTranslationKey key = new StoryTranslationKey(storyItem);
        if (pendingStoryDetections.contains(key)) return;
        pendingStoryDetections.add(key);
        LanguageDetector.detectLanguage(storyItem.caption, (result) -> AndroidUtilities.runOnUIThread(() -> {
            storyItem.detectedLng = result;
            getMessagesController().getStoriesController().getStoriesStorage().putStory(storyItem.dialogId, storyItem);
            pendingStoryDetections.remove(key);
        }), (e) -> AndroidUtilities.runOnUIThread(() -> {
            storyItem.detectedLng = "und";
            getMessagesController().getStoriesController().getStoriesStorage().putStory(storyItem.dialogId, storyItem);
            pendingStoryDetections.remove(key);
        }));
    }


    public void requestTranslation(MessageObject messageObject, boolean dialogScope, Utilities.Callback2<Long, Integer> callback) {
        prepareTranslation(messageObject, dialogScope, false, callback);
    }


    /**
     * Returns a reply-target copy cached by putPendingMessage, or null when none exists for this
     * dialog and id.
     */
    public MessageObject getTranslatedMessage(long dialogId, int messageId) {
        HashMap<Integer, MessageObject> messageMap = pendingMessages.get(dialogId);
        if (messageMap == null) return null;
        return messageMap.get(messageId);
    }


    /**
     * Runs the same gating as translateMessage but sends nothing. It runs callback with the dialog
     * and message id of every message, the reply target included, that would still need a
     * translation or summary request, so the callback may run twice for one call. The cached child
     * copy decides the outcome when the message itself is not yet translated into lang.
     */
    public final void prepareTranslation(MessageObject messageObject, boolean dialogScope, boolean child, Utilities.Callback2<Long, Integer> callback) {
        if (messageObject == null || messageObject.messageOwner == null || callback == null || !parentServer.isChatButtonVisible())
            return;
        if (!child && messageObject.replyMessageObject != null)
            prepareTranslation(messageObject.replyMessageObject, dialogScope, true, callback);
        if (!dialogScope || !TranslationManager.isIncomingTextTranslatable(messageObject))
            return;
        long dialogId = messageObject.getDialogId();
        // 当前会话未开启翻译
        if (!isDialogTranslating(dialogId)) return;
        if (isTranslationDisabled(dialogId) && !LanguageSelectActivity.getAutoTranslate())
            return;
        // 受限语言无需处理
        if (RestrictedLanguagesSelectActivity.getRestrictedLanguages().contains(messageObject.messageOwner.originalLanguage)) return;
        String lang = getTranslateLanguage(dialogId);
        MessageObject translated = messageObject;
        if (!child && (!messageObject.isTranslated() || !lang.equals(messageObject.messageOwner.translatedToLanguage))) {
            MessageObject cached = getTranslatedMessage(dialogId, messageObject.getId());
            if (cached != null) translated = cached;
        }
        if (translated.messageOwner.rich_message != null) {
            if (translated.messageOwner.translatedRichMessage == null || !lang.equals(translated.messageOwner.translatedToLanguage))
                callback.run(translated.getDialogId(), translated.getId());
        } else if (translated.messageOwner.summarizedOpen) {
            if ((translated.messageOwner.translatedSummaryText == null || !lang.equals(translated.messageOwner.translatedSummaryLanguage)) && TranslationManager.canSummarize(translated))
                callback.run(translated.getDialogId(), translated.getId());
        } else if (!translated.isTranslated() || !lang.equals(translated.messageOwner.translatedToLanguage)) {
            callback.run(translated.getDialogId(), translated.getId());
        }
    }


    public void clearTranslatingDialogs() {
        clearState();
    }


    /**
     * Per-dialog override first, then the stored global target. The code "nb" is returned as "no".
     */
    public String getTargetLanguage(long dialogId) {
        String lang = targetLanguages.get(dialogId);
        if (lang == null) {
            lang = TranslationManager.getStoredTargetLanguage();
        }
        if ("nb".equals(lang)) {
            return "no";
        }
        return lang;
    }


    public String getDetectedLanguage(long dialogId) {
        return detectedLanguages.get(dialogId);
    }


    /**
     * Unlike getTargetLanguage, this falls back to the current global target and then to the app's
     * plural language code, so it only returns null if all three sources are null. Example:
     * override "nb" gives "no", and no override with a null global target gives
     * currentPluralLangCode().
     */
    public String getTranslateLanguage(long dialogId) {
        String lang = targetLanguages.get(dialogId);
        if (lang == null) lang = TranslationManager.getTargetLanguage();
        if (lang == null) lang = TranslationManager.currentPluralLangCode();
        if ("nb".equals(lang)) {
            return "no";
        }
        return lang;
    }


    /**
     * Sorts the message into one of three id sets for its dialog: unknown or "und" language goes
     * to pendingRequests, an unrestricted known language to pendingIds, and anything else to
     * activeKeys. As soon as either of the first two is non-empty, the dialog becomes
     * translatable, its tally is dropped and dialogIsTranslatable is posted 450 ms later on the UI
     * thread. So one undetected message is already enough to make a dialog translatable.
     */
    public final void recordTranslatableMessage(MessageObject msg) {
        if (msg == null || msg.messageOwner == null) return;
        long dialogId = msg.getDialogId();
        PendingTranslationSets sets = pendingResults.get(dialogId);
        if (sets == null) {
            sets = new PendingTranslationSets();
            pendingResults.put(dialogId, sets);
        }
        boolean undetermined = TranslationManager.isIncomingTextTranslatable(msg) && (msg.messageOwner.originalLanguage == null || "und".equals(msg.messageOwner.originalLanguage));
        boolean translatableLang = TranslationManager.isIncomingTextTranslatable(msg) && msg.messageOwner.originalLanguage != null && !"und".equals(msg.messageOwner.originalLanguage) && !RestrictedLanguagesSelectActivity.getRestrictedLanguages().contains(msg.messageOwner.originalLanguage);
        if (undetermined) {
            sets.pendingRequests.add(msg.getId());
        } else if (translatableLang) {
            sets.pendingIds.add(msg.getId());
        } else {
            sets.activeKeys.add(msg.getId());
        }
        if (!sets.pendingIds.isEmpty() || !sets.pendingRequests.isEmpty()) {
            translatableDialogs.add(dialogId);
            pendingResults.remove(dialogId);
            AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.dialogIsTranslatable, dialogId), 450);
        }
    }


    public boolean isTranslationEnabledFor(long dialogId) {
        // Excludes secret chats and the user's own saved-messages dialog, and requires the chat
        // translate button to be visible.
        return parentServer.isChatButtonVisible() && !DialogObject.isEncryptedDialog(dialogId) && getUserConfig().getClientUserId() != dialogId && translatableDialogs.contains(dialogId);
    }


    public boolean isTranslationAllowed(long dialogId) {
        // Same rule as isTranslationEnabledFor, but gated on the button being enabled instead of
        // visible.
        return parentServer.isChatButtonEnabled() && !DialogObject.isEncryptedDialog(dialogId) && getUserConfig().getClientUserId() != dialogId && translatableDialogs.contains(dialogId);
    }


    public boolean isChatAutotranslate(long dialogId) {
        if (!parentServer.isChatButtonVisible()) return false;
        // Chats are looked up under the negated dialog id.
        TLRPC.Chat chat = getMessagesController().getChat(-dialogId);
        return chat != null && chat.autotranslation;
    }


    /**
     * Reloads the persisted translation fields of the dialog-list messages. Database reads run on
     * the storage queue and the results are applied on the UI thread. storedMessages keeps one
     * slot per position, with null for gaps, so indexes stay aligned. The second loop stops at the
     * shorter list because dialogArray is a live list that can change between the two steps. One
     * updateInterfaces is posted only if some message changed.
     */
    public void reloadTranslationResults(long dialogId) {
        if (!translatingDialogs.contains(dialogId)) return;
        getMessagesStorage().getStorageQueue().postRunnable(() -> {
            ArrayList<MessageObject> dialogArray = getMessagesController().dialogMessage.get(dialogId);
            if (dialogArray == null) return;
            ArrayList<TLRPC.Message> storedMessages = new ArrayList<>();
            for (int i = 0; i < dialogArray.size(); i++) {
                MessageObject messageObject = dialogArray.get(i);
                if (messageObject != null && messageObject.messageOwner != null) {
                    storedMessages.add(getMessagesStorage().getMessageWithCustomParamsOnlyInternal(messageObject.getId(), messageObject.getDialogId()));
                } else {
                    storedMessages.add(null);
                }
            }
            AndroidUtilities.runOnUIThread(() -> {
                boolean updated = false;
                for (int i = 0; i < Math.min(storedMessages.size(), dialogArray.size()); i++) {
                    MessageObject messageObject = dialogArray.get(i);
                    TLRPC.Message storedMessage = storedMessages.get(i);
                    if (messageObject == null || messageObject.messageOwner == null || storedMessage == null) continue;
                    messageObject.syncTranslateResult(storedMessage);
                    if (messageObject.updateTranslation(false, MessageObject.TRANSLATABLE_OP_SET)) {
                        updated = true;
                    }
                }
                if (updated) {
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.updateInterfaces, 0);
                }
            });
        });
    }


    /**
     * The local set wins. Otherwise the chat flag (negated id) is used, then the user flag, and
     * false when neither full record is loaded.
     */
    public boolean isTranslationDisabled(long dialogId) {
        if (disabledTranslationDialogs.contains(dialogId)) return true;
        TLRPC.ChatFull chatFull = getMessagesController().getChatFull(-dialogId);
        if (chatFull != null) return chatFull.translations_disabled;
        TLRPC.UserFull userFull = getMessagesController().getUserFull(dialogId);
        if (userFull != null) return userFull.translations_disabled;
        return false;
    }


    /**
     * Reports whether a request for this message is already in flight: kind 1 for rich messages,
     * kind 3 or 2 for open summaries depending on whether the dialog is translating, and kind 0
     * otherwise. Rich and plain messages also require the dialog to be translating.
     * translateMessage uses a true result to avoid sending a duplicate request.
     */
    public boolean shouldShowTranslation(MessageObject messageObject) {
        if (messageObject != null && messageObject.messageOwner != null && messageObject.messageOwner.rich_message != null) {
            return hasPendingRequest(1, messageObject.getDialogId(), messageObject.getId()) && isDialogTranslating(messageObject.getDialogId());
        }
        if (messageObject != null && messageObject.messageOwner != null && messageObject.messageOwner.summarizedOpen) {
            return hasPendingRequest(isDialogTranslating(messageObject.getDialogId()) ? 3 : 2, messageObject.getDialogId(), messageObject.getId());
        }
        return messageObject != null && isDialogTranslating(messageObject.getDialogId()) && hasPendingRequest(0, messageObject.getDialogId(), messageObject.getId());
    }


    public void translateStory(TL_stories.StoryItem storyItem, Runnable onDone) {
        if (storyItem == null) {
            return;
        }
        String targetLanguage = TranslationManager.getTargetLanguage();
        // onDone runs at once when a translation into the current target already exists or a kind
        // 7 request is pending, so callers are never left waiting.
        if (storyItem.translatedText != null && TextUtils.equals(storyItem.translatedLng, targetLanguage)) {
            if (onDone != null) onDone.run();
            return;
        }
        if (hasPendingRequest(7, storyItem.dialogId, storyItem.id)) {
            if (onDone != null) onDone.run();
            return;
        }
        TLRPC.TL_messages_translateText req = new TLRPC.TL_messages_translateText();
        // Bit 2 marks a text-based request carrying the caption and its entities. Bit 1 is the
        // peer-and-id form used in translateMessageToLanguage.
        req.flags |= 2;
        TLRPC.TL_textWithEntities source = new TLRPC.TL_textWithEntities();
        source.text = storyItem.caption;
        source.entities = storyItem.entities;
        req.text.add(source);
        req.to_lang = TranslationManager.normalizeLocale(targetLanguage);

        RequestDelegate requestDelegate = new  DeliveryRequestDelegate() {
            @Override
            public Boolean deliver(TLObject response, TLRPC.TL_error error) {

            if (response instanceof TLRPC.TL_messages_translateResult result) {
                // An empty reply still records the target language, with null text. The early
                // return above requires non-null text, so a later call will try again.
                if (result.result.size() <= 0) {
                    storyItem.translatedLng = targetLanguage;
                    storyItem.translatedText = null;
                    messagesFrom(DialogsTranslateController.this).getStoriesController().getStoriesStorage().putStory(storyItem.dialogId, storyItem);
                    if (onDone != null) onDone.run();
                    return false;
                }
                TLRPC.TL_textWithEntities translated = result.result.get(0);
                storyItem.translatedLng = targetLanguage;
                // The translated text is merged with the source entities by TranslationManager
                // before it is stored on the story.
                storyItem.translatedText = TranslationManager.mergeEntities(source, translated);
                messagesFromStories(DialogsTranslateController.this).getStoriesController().getStoriesStorage().putStory(storyItem.dialogId, storyItem);
                if (onDone != null) onDone.run();

            } else {
                storyItem.translatedLng = targetLanguage;
                storyItem.translatedText = null;
                messagesFromStoryError(DialogsTranslateController.this).getStoriesController().getStoriesStorage().putStory(storyItem.dialogId, storyItem);
                if (onDone != null) onDone.run();
            }
            // Reports success to the delivery layer only when translated text was actually stored.
            return storyItem.translatedText != null;
            }
        };

        long requestId = translateWithFallbacks(req, req.text, storyItem.dialogId, storyItem.id, parentServer.getTranslatorId(), requestDelegate);
        // A zero request id means nothing was sent. The delegate is run directly with a null
        // response and error, so the failure branch stores the empty result and runs onDone.
        if (requestId == 0) {
            requestDelegate.run(null, null);
        }
    }


    /**
     * Does nothing when the resolved target already equals language, and a null language removes
     * the override. Translation for the dialog is switched off at once and a false dialogTranslate
     * is posted. If the dialog was translating with the button visible, a runnable 150 ms later
     * stores the new language and switches translation back on. The global target is updated as
     * well.
     */
    public void setDialogLanguage(long dialogId, String language) {
        if (TextUtils.equals(getTargetLanguage(dialogId), language)) return;
        if (isDialogTranslating(dialogId) && parentServer.isChatButtonVisible()) {
            AndroidUtilities.runOnUIThread(() -> {
                synchronized (this) {
                    if (language == null) {
                        targetLanguages.remove(dialogId);
                    } else {
                        targetLanguages.put(dialogId, language);
                    }
                    translatingDialogs.add(dialogId);
                    persistTranslationState();
                }
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.dialogTranslate, dialogId, true);
            }, 150);
        } else {
            synchronized (this) {
                if (language == null) {
                    targetLanguages.remove(dialogId);
                } else {
                    targetLanguages.put(dialogId, language);
                }
            }
        }
        synchronized (this) {
            translatingDialogs.remove(dialogId);
        }
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.dialogTranslate, dialogId, false);
        TranslationManager.setTargetLanguage(language);
    }


    /**
     * Writes one entry per translatable dialog as "dialogId=detected>target", joined by ";", with
     * the literal "null" for a missing detected language. Example: "-1001=de>en;42=null>en". The
     * target is the resolved value from getTranslateLanguage, so after a reload every entry
     * carries an explicit override. loadTranslationSettings skips entries whose detected part is
     * "null". Disabled dialogs are stored separately as a string set.
     */
    public final void persistTranslationState() {
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (Iterator<Long> it = translatableDialogs.iterator(); it.hasNext(); ) {
            try {
                long dialogId = it.next();
                if (!first) {
                    builder.append(";");
                }
                first = false;
                String detected = detectedLanguages.get(dialogId);
                if (detected == null) detected = "null";
                String target = getTranslateLanguage(dialogId);
                if (target == null) target = "null";
                builder.append(dialogId).append("=").append(detected).append(">").append(target);
            } catch (Exception ignored) {
            }
        }
        Set<String> disabledSet = new HashSet<>();
        for (Iterator<Long> it = disabledTranslationDialogs.iterator(); it.hasNext(); ) {
            try {
                disabledSet.add(String.valueOf(it.next()));
            } catch (Exception e) {
                FileLog.e(e);
            }
        }
        // apply() stores both keys in one editor commit without blocking the caller.
        MessagesController.getMainSettings(currentAccount).edit().putString("translating_dialog_languages2", builder.toString()).putStringSet("hidden_translation_at", disabledSet).apply();
    }

    /**
     * Static accessors used from the anonymous delegate classes to reach this controller's storage
     * and messages controller.
     */
    public static MessagesStorage storageFrom(DialogsTranslateController ctl) {
        return ctl.getMessagesStorage();
    }

    public static MessagesController messagesFrom(DialogsTranslateController ctl) {
        return ctl.getMessagesController();
    }

    public static MessagesController messagesFromStories(DialogsTranslateController ctl) {
        return ctl.getMessagesController();
    }

    public static MessagesController messagesFromStoryError(DialogsTranslateController ctl) {
        return ctl.getMessagesController();
    }

    public static Boolean handleTranslateResult(DialogsTranslateController ctl, MessageObject message, String targetLanguage, int requestedCount, long editDate, Utilities.Callback2<Integer, String> callback, TLObject response, TLRPC.TL_error error) {
        return ctl.onTranslationResult(message, targetLanguage, requestedCount, editDate, callback, response, error);
    }

    public static MessagesStorage storageFromTranslate(DialogsTranslateController ctl) {
        return ctl.getMessagesStorage();
    }

    /**
     * Picks the text used for detection: the raw message text, then the rendered messageText for
     * type 36, then the message's language-detector content. It returns null only when the message
     * or its owner is null.
     */
    public static String getTranslatableText(MessageObject message) {
        if (message != null && message.messageOwner != null) {
            if (!TextUtils.isEmpty(message.messageOwner.message)) {
                return message.messageOwner.message;
            } else if (message.type == 36 && !TextUtils.isEmpty(message.messageText)) {
                return message.messageText.toString();
            } else {
                return message.getLanguageDetectorContent();
            }
        } else {
            return null;
        }
    }

    /**
     * Holds a message's dialog id and id for pendingMessageDetections.
     */
    public static class MessageTranslationKey {
        public long dialogId;
        public int id;

        public MessageTranslationKey(MessageObject msg) {
            this.dialogId = msg.getDialogId();
            this.id = msg.getId();
        }
    }

    /**
     * Holds a story's dialog id and id for pendingStoryDetections.
     */
    public static class StoryTranslationKey {
        public long dialogId;
        public int id;

        public StoryTranslationKey(TL_stories.StoryItem msg) {
            this.dialogId = msg.dialogId;
            this.id = msg.id;
        }
    }


    /**
     * TL object holding the translatable parts of a poll: the question, the answers and the
     * optional solution. It is serialized with a flag word whose bits 1, 2 and 4 say which parts
     * follow.
     */
    public static class PollText extends TLObject {
        public static final int constructor = 613759672;
        public ArrayList<TLRPC.PollAnswer> answers = new ArrayList<>();
        public TLRPC.TL_textWithEntities question;
        public TLRPC.TL_textWithEntities solution;

        /**
         * Returns null for any message whose media is not a poll.
         */
        public static PollText fromMessage(MessageObject message) {
            TLRPC.MessageMedia media = MessageObject.getMedia(message);
            if (media instanceof TLRPC.TL_messageMediaPoll) {
                return fromPoll((TLRPC.TL_messageMediaPoll) media);
            }
            return null;
        }

        /**
         * Answers are rebuilt as new TL_pollAnswer objects carrying only text and option. The
         * question and solution text objects are shared by reference, not copied.
         */
        public static PollText fromPoll(TLRPC.TL_messageMediaPoll poll) {
            TLRPC.Poll p = poll.poll;
            PollText result = new PollText();
            result.question = p.question;
            for (int i = 0; i < p.answers.size(); i++) {
                TLRPC.PollAnswer l1 = p.answers.get(i);
                TLRPC.PollAnswer l2 = new TLRPC.TL_pollAnswer();
                l2.text = l1.text;
                l2.option = l1.option;
                result.answers.add(l2);
            }
            if (poll.results != null && !TextUtils.isEmpty(poll.results.solution)) {
                result.solution = new TLRPC.TL_textWithEntities();
                result.solution.text = poll.results.solution;
                result.solution.entities = poll.results.solution_entities;
            }
            return result;
        }

        /**
         * Compares only the shape: presence of a question, presence of a solution, and the number
         * of answers. Non-poll media and polls without a poll body count as fully translated.
         * Example: 4 original answers against 3 translated answers gives false.
         */
        public static boolean isFullyTranslated(MessageObject message, PollText pollText) {
            TLRPC.MessageMedia media = MessageObject.getMedia(message);
            if (media instanceof TLRPC.TL_messageMediaPoll) {
                TLRPC.TL_messageMediaPoll poll = (TLRPC.TL_messageMediaPoll) media;
                if (poll.poll == null) return true;
                if ((poll.poll.question != null) != (pollText.question != null)) return false;
                if ((poll.results != null && !TextUtils.isEmpty(poll.results.solution)) != (pollText.solution != null))
                    return false;
                if (poll.poll.answers.size() != pollText.answers.size()) return false;
            }
            return true;
        }

        /**
         * Total characters across all parts. Example: a 10-character question, answers of 3 and 4
         * characters and no solution give 17.
         */
        public int length() {
            int len = 0;
            if (question != null) len += question.text.length();
            for (int i = 0; i < answers.size(); i++) {
                len += answers.get(i).text.text.length();
            }
            if (solution != null) len += solution.text.length();
            return len;
        }

        public static PollText TLdeserialize(InputSerializedData stream, int constructor, boolean exception) {
            // A non-matching constructor passes null as the instance to the generic TLdeserialize.
            return TLdeserialize(PollText.class, constructor == DialogsTranslateController.PollText.constructor ? new DialogsTranslateController.PollText() : null, stream, constructor, exception);
        }

        /**
         * Parts whose flag bit is clear keep their defaults, so answers stays an empty list when
         * bit 2 is absent.
         */
        public void readParams(InputSerializedData stream, boolean exception) {
            int flags = stream.readInt32(exception);
            if ((flags & 1) != 0) {
                question = TLRPC.TL_textWithEntities.TLdeserialize(stream, stream.readInt32(exception), exception);
            }
            if ((flags & 2) != 0) {
                answers = Vector.deserialize(stream, TLRPC.PollAnswer::TLdeserialize, exception);
            }
            if ((flags & 4) != 0) {
                solution = TLRPC.TL_textWithEntities.TLdeserialize(stream, stream.readInt32(exception), exception);
            }
        }

        public void serializeToStream(OutputSerializedData stream) {
            stream.writeInt32(constructor);
            int flags = 0;
            flags |= question != null ? 1 : 0;
            // An empty answers list is not written at all. It reads back as the default empty
            // list, so the round trip still matches.
            flags |= answers != null && !answers.isEmpty() ? 2 : 0;
            flags |= solution != null ? 4 : 0;
            stream.writeInt32(flags);
            if ((flags & 1) != 0) {
                question.serializeToStream(stream);
            }
            if ((flags & 2) != 0) {
                Vector.serialize(stream, answers);
            }
            if ((flags & 4) != 0) {
                solution.serializeToStream(stream);
            }
        }
    }


    /**
     * Copies the server-side translations_disabled flag into the local disabled set, but only for
     * dialogs where translation is enabled. When neither full record is loaded, disabled stays
     * false and any local entry is removed. State is saved and dialogTranslate posted only when
     * the flag actually changed.
     */
    public void syncTranslationsDisabled(long dialogId) {
        if (!parentServer.isChatButtonVisible() || !isTranslationEnabledFor(dialogId)) return;
        boolean old = disabledTranslationDialogs.contains(dialogId);
        // 获取聊天禁用状态
        boolean disabled = false;
        TLRPC.ChatFull chatFull = getMessagesController().getChatFull(-dialogId);
        if (chatFull != null) {
            disabled = chatFull.translations_disabled;
        } else {
            TLRPC.UserFull userFull = getMessagesController().getUserFull(dialogId);
            if (userFull != null) disabled = userFull.translations_disabled;
        }
        synchronized (this) {
            if (disabled) {
                disabledTranslationDialogs.add(dialogId);
            } else {
                disabledTranslationDialogs.remove(dialogId);
            }
        }

        // 根据状态变化更新缓存并同步UI

        if (old != disabled) {
            persistTranslationState();
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.dialogTranslate, dialogId, isDialogTranslating(dialogId));
        }
    }


    /**
     * Sends the toggle to the server without a response handler, then updates the cached chat or
     * user record and its stored copy at once. Disabling also switches dialog translation off and
     * cancels its requests, unless global auto-translate is on. State is always saved, and
     * listeners are told unless silent is set.
     */
    public void setTranslationsDisabled(long dialogId, boolean disable, boolean silent) {
        TLRPC.TL_messages_togglePeerTranslations req = new TLRPC.TL_messages_togglePeerTranslations();
        req.peer = getMessagesController().getInputPeer(dialogId);
        req.disabled = disable;
        getConnectionsManager().sendRequest(req, null);

        // 更新聊天和用户的翻译禁用状态
        TLRPC.ChatFull chatFull = getMessagesController().getChatFull(-dialogId);
        if (chatFull != null) {
            chatFull.translations_disabled = disable;
            getMessagesStorage().updateChatInfo(chatFull, true);
        }
        TLRPC.UserFull userFull = getMessagesController().getUserFull(dialogId);
        if (userFull != null) {
            userFull.translations_disabled = disable;
            getMessagesStorage().updateUserInfo(userFull, true);
        }
        // 根据禁用状态更新本地缓存
        boolean removed = false;
        synchronized (this) {
            if (disable) {
                disabledTranslationDialogs.add(dialogId);
                if (!LanguageSelectActivity.getAutoTranslate()) {
                    removed = translatingDialogs.remove(dialogId);
                }
            } else {
                disabledTranslationDialogs.remove(dialogId);
            }
        }
        if (removed) {
            dropDialogTranslation(dialogId);
        }
        persistTranslationState();
        if (!silent) {
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.dialogTranslate, dialogId, isDialogTranslating(dialogId));
        }
    }

    /**
     * Creates the dialog map on first use. A later copy with the same message id replaces the
     * earlier one.
     */
    public final void putPendingMessage(MessageObject o) {
        if (o == null) return;
        HashMap<Integer, MessageObject> messageMap = pendingMessages.get(o.getDialogId());
        if (messageMap == null) pendingMessages.put(o.getDialogId(), messageMap = new HashMap<>());
        messageMap.put(o.getId(), o);
    }


    public void removeTranslationListener(long dialogId, TranslateSummaryTracker listener) {
        parentServer.getSummaryTrackers().removeTracker(dialogId, listener);

    }

    public final void clearTranslationSettings() {
        // Removes only the two persisted keys. The in-memory sets and maps are left as they are.
        MessagesController.getMainSettings(currentAccount).edit().remove("translating_dialog_languages2").remove("hidden_translation_at").apply();
    }


    /**
     * Clears the persisted keys and every in-memory set and map, leaving the controller as if
     * nothing had been loaded.
     */
    public void resetAllState() {
        clearTranslationSettings();
        translatingDialogs.clear();
        translatableDialogs.clear();
        pendingResults.clear();
        targetLanguages.clear();
        detectedLanguages.clear();
        pendingMessages.clear();
        disabledTranslationDialogs.clear();
        pendingStoryDetections.clear();
        pendingMessageDetections.clear();
    }


    public void cleanup() {
        // clearState runs before resetAllState wipes the collections.
        clearTranslatingDialogs();
        resetAllState();
    }

    public void toggleDialogTranslation(long dialogId) {
        // Flips the current state through setDialogTranslating, which posts the change.
        setDialogTranslating(dialogId, !isDialogTranslating(dialogId));
    }

    public void setDialogTranslationEnabled(long dialogId, boolean enabled) {
        setTranslationsDisabled(dialogId, !enabled, false);
    }

    /**
     * Forwards with notifications on. Returns whether the dialog's state changed.
     */
    public boolean setDialogTranslating(long dialogId, boolean enabled) {
        return updateDialogTranslating(dialogId, enabled, false);
    }

    /**
     * Restores state from the format written by persistTranslationState. Example: "-1001=de>en"
     * stores de as detected and en as target, and adds -1001 to the translating and translatable
     * sets unless de is restricted. Entries without "=", without exactly one ">", or with a "null"
     * detected part are skipped. A non-numeric id makes Long.parseLong throw, which is not caught
     * here.
     */
    public final void loadTranslationSettings() {
        if (!parentServer.isChatButtonVisible()) return;
        String cached = getMessagesController().getMainSettings().getString("translating_dialog_languages2", null);
        if (cached != null) {
            String[] entries = cached.split(";");
            HashSet<String> restrictedLangs = RestrictedLanguagesSelectActivity.getRestrictedLanguages();
            for (String entry : entries) {
                String[] parts = entry.split("=");
                if (parts.length < 2) continue;
                long dialogId = Long.parseLong(parts[0]);
                String[] langs = parts[1].split(">");
                if (langs.length != 2) continue;
                String detected = langs[0];
                String target = langs[1];
                if ("null".equals(detected)) detected = null;
                if ("null".equals(target)) target = null;
                if (detected == null) continue;
                detectedLanguages.put(dialogId, detected);
                if (!restrictedLangs.contains(detected)) {
                    translatingDialogs.add(dialogId);
                    translatableDialogs.add(dialogId);
                }
                if (target != null) {
                    targetLanguages.put(dialogId, target);
                }
            }
            // The disabled set is read only when the language string exists. A bad id is logged
            // and skipped.
            Set<String> disabled = getMessagesController().getMainSettings().getStringSet("hidden_translation_at", null);
            if (disabled != null) {
                for (Iterator<String> iterator = disabled.iterator(); iterator.hasNext(); ) {
                    try {
                        disabledTranslationDialogs.add(Long.parseLong(iterator.next()));
                    } catch (Exception e) {
                        FileLog.e(e);
                    }
                }
            }
        }
    }

    public void reset() {
        // Clears only the language maps. Dialog sets, pending data and saved settings are kept.
        targetLanguages.clear();
        detectedLanguages.clear();
    }


    /**
     * Translates all of a message's texts into the global target language. onSuccess runs on
     * success and failure alike, and right away when the message is already translated or a kind 0
     * request is pending. On failure every stored translation field is cleared, except for type 17
     * messages whose error is TRANSLATION_SOURCE_CHANGED.
     */
    public void translateMessageContent(MessageObject messageObject, Runnable onSuccess) {
        if (messageObject == null || messageObject.messageOwner == null) {
            return;
        }

        MessageTranslationKey key = new MessageTranslationKey(messageObject);
        String targetLang = TranslationManager.getTargetLanguage();
        if (messageObject.isTranslated() && TextUtils.equals(messageObject.messageOwner.translatedToLanguage, targetLang)) {
            if (onSuccess != null) {
                onSuccess.run();
            }
            return;
        }
        if (hasPendingRequest(0, messageObject.getDialogId(), messageObject.getId())) {
            if (onSuccess != null) {
                onSuccess.run();
            }
            return;
        }
        TLRPC.TL_messages_translateText req = new TLRPC.TL_messages_translateText();
        req.flags |= 2;
        req.text = MessageTranslateContentReqBuildHelp.INSTANCE.collectTranslatableTexts(messageObject);
        req.to_lang = TranslationManager.normalizeLocale(targetLang);
        final long startedAt = System.currentTimeMillis();

        RequestDelegate requestDelegate = new DeliveryRequestDelegate() {
            @Override
            public Boolean deliver(TLObject response, TLRPC.TL_error error) {
                boolean successful = false;
                // Results are applied only when their count matches the texts sent, since they are
                // matched by position.
                if (response instanceof TLRPC.TL_messages_translateResult result && result.result != null && result.result.size() == req.text.size()) {
                    successful = MessageTranslateContentReqBuildHelp.INSTANCE.applyTranslation(messageObject, result.result);
                    if (successful) {
                        messageObject.messageOwner.translatedToLanguage = targetLang;
                        messageObject.messageOwner.translatedTextFlag &= ~1;
                        storageFrom(DialogsTranslateController.this).updateMessageCustomParams(key.dialogId, messageObject.messageOwner);
                    }
                }
                boolean sourceChanged = messageObject.type == 17 && error != null && "TRANSLATION_SOURCE_CHANGED".equals(error.text);
                if (!successful && !sourceChanged) {
                    messageObject.messageOwner.translatedToLanguage = null;
                    messageObject.messageOwner.translatedTextFlag &= ~1;
                    messageObject.messageOwner.translatedText = null;
                    messageObject.messageOwner.messageTranslateContent = null;
                    messageObject.messageOwner.translatedPoll = null;
                    messageObject.messageOwner.translatedVoiceTranscription = null;
                    storageFromTranslate(DialogsTranslateController.this).updateMessageCustomParams(key.dialogId, messageObject.messageOwner);
                }
                if (onSuccess != null) {
                    long elapsed = System.currentTimeMillis() - startedAt;
                    // Keeps at least 400 ms between the request and onSuccess. Example: a reply
                    // after 150 ms delays it by 250 ms, and a reply after 600 ms runs it at once.
                    AndroidUtilities.runOnUIThread(onSuccess, Math.max(0L, 400L - elapsed));
                }
                return successful;
            }
        };
        long requestId = translateWithFallbackList(req, messageObject, req.text, messageObject.getDialogId(), messageObject.getId(), messageObject.messageOwner.edit_date, parentServer.getTranslatorId(), requestDelegate);
        if (requestId == 0) {
            requestDelegate.run(null, null);
        }
    }

    public void translateMessageIfNeeded(MessageObject message, boolean isMainMessage) {
        DialogsTranslateController translateController = this;
        // Top-level entry, so child is always false here.
        translateController.translateMessage(message, isMainMessage, false);
    }

    /**
     * A null lang asks for a summary in the original language, and any other lang asks for a
     * translated summary. On success the callback gets the field matching the mode, summaryText or
     * translatedSummaryText. On any error it gets null. SUMMARY_FLOOD_PREMIUM also shows a
     * 5-second bulletin on the last fragment whose action opens the premium preview.
     */
    public final void requestSummary(MessageObject message, String lang, Utilities.Callback<TLRPC.TL_textWithEntities> callback) {
        DialogsTranslateController translateController = this;
        Utilities.Callback<TLRPC.TL_error> cb = (err) -> {
            if (err != null) {
                if ("SUMMARY_FLOOD_PREMIUM".equalsIgnoreCase(err.text)) {
                    BaseFragment last = MainEntranceHelper.getSafeLastFragment();
                    if (last != null) {
                        BulletinFactory.of(last).createSimpleBulletin(R.raw.star_premium_2, LocaleController.getString(R.string.SummaryLimit), LocaleController.getString(R.string.SummaryLimitUpgrade), () -> {
                            last.presentFragment(new PremiumPreviewFragment("summarize_limit"));
                        }).setDuration(5000).show(true);
                    }
                }
            }
            callback.run(err == null ? (lang == null ? message.messageOwner.summaryText : message.messageOwner.translatedSummaryText) : null);
        };
        if (lang == null) {
            translateController.summarizeMessage(message, cb);
        } else {
            translateController.summarizeAndTranslate(message, lang, cb);
        }
    }


    /**
     * Turning on requires the chat button to be visible and the dialog not already translating.
     * Turning off also cancels the dialog's requests. State is saved on every call, even when
     * nothing changed, and the return value says whether it did.
     */
    public boolean updateDialogTranslating(long dialogId, boolean enabled, boolean skipNotification) {
        boolean translating = isDialogTranslating(dialogId);
        boolean updated = false;
        if (enabled && parentServer.isChatButtonVisible() && !translating) {
            translatingDialogs.add(dialogId);
            if (!skipNotification) {
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.dialogTranslate, dialogId, true);
            }
            updated = true;
        } else if (!enabled && translating) {
            translatingDialogs.remove(dialogId);
            dropDialogTranslation(dialogId);
            if (!skipNotification) {
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.dialogTranslate, dialogId, false);
            }
            updated = true;
        }
        persistTranslationState();
        return updated;
    }

    /**
     * Builds and sends the request for one message. Plain messages are requested by peer and
     * message id (flag bit 1). Types 17 and 8, open voice transcriptions, and messages the helper
     * says need text are sent as text (flag bit 2). The collected texts count is always passed on
     * as the expected result count, even in id mode. A zero request id means nothing was sent, so
     * the callback runs at once.
     */
    public final void translateMessageToLanguage(MessageObject message, String lang, Utilities.Callback2<Integer, String> callback) {
        if (message == null || message.messageOwner == null || callback == null) return;
        long dialogId = message.getDialogId();
        long editDate = message.messageOwner.edit_date;
        MessageTranslateContentReqBuildHelp help = MessageTranslateContentReqBuildHelp.INSTANCE;
        ArrayList<TLRPC.TL_textWithEntities> texts = help.collectTranslatableTexts(message);
        int type = message.type;
        // 普通消息按消息 id 请求，其余情况发送文本
        boolean byMessageId = type != 17 && type != 8 && !message.isVoiceTranscriptionOpen() && !help.requiresTextRequest(message);
        TLRPC.TL_messages_translateText req = new TLRPC.TL_messages_translateText();
        req.to_lang = TranslationManager.normalizeLocale(lang);
        if (byMessageId) {
            req.flags |= 1;
            req.peer = getMessagesController().getInputPeer(dialogId);
            req.id.add(message.getId());
        } else {
            req.flags |= 2;
            req.text = texts;
        }
        long requestId = translateWithFallbackList(req, message, texts, dialogId, message.getId(), editDate, parentServer.getTranslatorId(), new DeliveryRequestDelegate() {
            @Override
            public Boolean deliver(TLObject response, TLRPC.TL_error error) {
                return handleTranslateResult(DialogsTranslateController.this, message, lang, texts.size(), editDate, callback, response, error);
            }
        });
        if (requestId == 0L) {
            callback.run(message.getId(), lang);
        }
    }
}
