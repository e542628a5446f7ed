/*
 * Translates chat messages and groups of texts through translateText requests and reports each
 * stage through NotificationCenter events. A single message can be answered at once when it
 * already carries the target language, routed to the plain-text or rich-text helpers, handed to
 * sendTranslation, or sent through TranslationFeatures. Batched sends are registered in
 * pendingRequests, so only a reply that still finds its entry is handled. Web pages and message
 * media pages are split into batches of at most MAX_SIZE texts. Every reply adds a BatchResult and
 * counts down a shared latch, and the reply that reaches zero sorts the results by batch index and
 * passes the joined texts to onSuccess.
 */
package com.lanmerex.language;

import android.util.LongSparseArray;

import com.lanmerex.config.AppConfig;
import com.lanmerex.config.data.SupportTranslator;
import com.lanmerex.tlog.TLog;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import app.util.Callback;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

/**
 * Calls not defined here, such as clearType, hasType, sendTranslation, translatePlainText,
 * translateRichText and the storage and controller getters, come from BaseTranslator, as does
 * currentAccount.
 */
public class MessageTranslator extends BaseTranslator {

    // number of texts sent in one translate request
    private static final int MAX_SIZE = 200;

    /**
     * Keyed by dialog id, each list holds one entry per outstanding tracked request for a message.
     * A message may appear several times, once per batch, and a dialog's key is dropped as soon as
     * its list empties.
     */
    private final LongSparseArray<ArrayList<PendingRequest>> pendingRequests = new LongSparseArray<>();

    public MessageTranslator(int account, TranslationController controller) {
        super(account, controller);
    }

    public void clearMessage(long did, int msgId) {
        clearAllTypes(did, msgId);
    }

    /**
     * Clears types 0 to 3, the same codes isTranslating checks: 1 for rich messages, 2 and 3 for
     * summarized ones, and 0 otherwise.
     */
    public void clearAllTypes(long dialogId, int msgId) {
        clearType(1, dialogId, msgId);
        clearType(0, dialogId, msgId);
        clearType(2, dialogId, msgId);
        clearType(3, dialogId, msgId);
    }

    /**
     * Only messages whose media holds a webpage with a cached page are sent. Batches are tracked
     * as pending under the message's dialog and id, and onSuccess receives the translated texts in
     * the entities' insertion order.
     */
    public void translateMessageMedia(MessageObject object, String lang, LinkedHashMap<String, List<int[]>> entities, Callback<ArrayList<String>> onSuccess) {
        if (!TranslationFeatures.isTranslationEnabled() || object == null || object.messageOwner == null || object.messageOwner.media == null || object.messageOwner.media.webpage == null || object.messageOwner.media.webpage.cached_page == null) {
            return;
        }
        if (TranslationFeatures.isChatTranslated(object)) {
            return;
        }
        sendTranslationBatches(lang, entities, true, object.getDialogId(), object, onSuccess);
    }

    public void cleanup() {
        releaseResources();
    }

    /**
     * Translates a web page.
     *
     * @param webPage    The web page.
     * @param lang       The target language.
     * @param entities   The entities to translate.
     * @param onSuccess  A callback to be executed on success.
     */
    public void translateWebPage(TLRPC.WebPage webPage, String lang, LinkedHashMap<String, List<int[]>> entities, Callback<ArrayList<String>> onSuccess) {
        if (!TranslationFeatures.isTranslationEnabled() || webPage == null) {
            return;
        }
        // webPage.hash is passed as the dialog id and the message is null. Every use of the
        // message sits behind needTranslation, which is false here, so no pending entry is added
        // and every batch reply is counted.
        sendTranslationBatches(lang, entities, false, webPage.hash, null, onSuccess);
    }

    /**
     * Summarized messages check types 2 and 3, rich messages type 1, and any other message type 0
     * or an outstanding tracked request. A null message counts as not translating.
     */
    public boolean isTranslating(MessageObject message) {
        if (message == null) return false;
        if (message.messageOwner != null && message.messageOwner.summarizedOpen) {
            return hasType(2, message.getDialogId(), message.getId()) || hasType(3, message.getDialogId(), message.getId());
        }
        if (message.messageOwner != null && message.messageOwner.rich_message != null) return hasType(1, message.getDialogId(), message.getId());
        return hasType(0, message.getDialogId(), message.getId()) || hasPendingRequest(message.getDialogId(), message.getId());
    }

    /**
     * Translates the given message.
     *
     * @param messageObject The message object to translate
     * @param lang          The language to translate the message to
     * @param isCurrentAccount Translate even when translation is turned off
     */
    public void translateMessage(MessageObject messageObject, String lang, boolean isCurrentAccount) {
        // isCurrentAccount bypasses only the global enabled switch; the null checks and the later
        // checks still apply.
        if (!isCurrentAccount && !TranslationFeatures.isTranslationEnabled()) return;
        if (messageObject == null || messageObject.messageOwner == null) return;
        // Summarized messages go straight to the plain-text path, skipping the translatability,
        // in-progress and chat-translated checks below.
        if (messageObject.messageOwner.summarizedOpen) {
            translateMessageWithStatus(messageObject, lang);
            return;
        }
        if (!TranslationController.canTranslateMessage(messageObject)) return;
        if (isTranslating(messageObject)) return;
        if (TranslationFeatures.isChatTranslated(messageObject)) return;
        long dialogId = messageObject.getDialogId();
        Integer translatorId = TranslationController.getInstance(currentAccount).getTranslatorId();
        // Falls back to the name GOOGLE when no translator id is set or the config has no
        // translator for that id. The name travels with the start notification.
        String apiName = "GOOGLE";
        if (translatorId != null) {
            SupportTranslator translator = AppConfig.DEFAULT.getInstance().findTranslator(translatorId, 0);
            if (translator != null) apiName = translator.getDisplay();
        }
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.mdTranslateControllerStart, messageObject, false, lang, apiName);
        // Already translated into the requested language, so success is posted without sending any
        // request.
        if (messageObject.isTranslated() && Objects.equals(messageObject.messageOwner.translatedToLanguage, lang)) {
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.messageTranslated, messageObject, false, false, true, false);
        } else {
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.messageTranslating, messageObject);
            // 36: rich text message
            if (messageObject.type == 36 && messageObject.messageOwner.rich_message != null) {
                translateRichMessage(messageObject, lang);
                return;
            }
            TLRPC.TL_messages_translateText req = new TLRPC.TL_messages_translateText();
            MessageTranslateContentReqBuildHelp buildHelp = MessageTranslateContentReqBuildHelp.INSTANCE;
            ArrayList<TLRPC.TL_textWithEntities> content = buildHelp.buildContent(messageObject);
            req.to_lang = TranslationController.normalizeLanguageCode(lang);
            boolean needTranslation = buildHelp.needsBatching(messageObject);
            // Polls, open voice transcriptions and messages that need batching send their text
            // directly. All others are identified only by peer and message id.
            if (messageObject.type != MessageObject.TYPE_POLL && !messageObject.isVoiceTranscriptionOpen() && !needTranslation) {
                req.flags |= 1; // peer
                req.peer = getMessagesController().getInputPeer(dialogId);
                req.id.add(messageObject.getId());
            } else {
                req.flags |= 2; // text
                req.text = content;
            }
            // Shared reply handler. It runs directly, through sendTranslation, or for batched
            // messages only through dispatchIfPending.
            RequestDelegate default_api_handler = (response, error) -> onTranslationResponse(messageObject, lang, response, error);
            // A non-zero return from sendTranslation ends the method here, and it received the
            // same handler.
            if (0 != sendTranslation(req, messageObject, content, dialogId, messageObject.getId(), messageObject.messageOwner.edit_date, translatorId, default_api_handler)){
                return;
            }
            // Batched messages are recorded as pending, so isTranslating reports true until
            // dispatchIfPending consumes the entry.
            if (needTranslation) {
                int fingerprint = TranslationFeatures.sendTranslateRequest(req, (response, error) -> dispatchIfPending(dialogId, messageObject, default_api_handler, response, error));
                addPendingRequest(dialogId, messageObject.getId(), fingerprint);
            }else {
                // The handler runs with neither a response nor an error, which
                // onTranslationResponse treats as no result and posts nothing.
                default_api_handler.run(null, null);
            }
        }
    }

    private void translateMessageWithStatus(MessageObject messageObject, String lang) {
        translatePlainText(messageObject, lang, error -> notifyTranslationState(messageObject, error));
    }

    private void translateRichMessage(MessageObject messageObject, String lang) {
        translateRichText(messageObject, lang, error -> notifyTranslationResult(messageObject, error));
    }

    /**
     * On success this outcome, used for summarized messages, passes true as the second
     * notification argument, unlike the other success paths. Any error posts messageTranslating
     * again and shows the generic failure alert.
     */
    private void notifyTranslationState(MessageObject messageObject, TLRPC.TL_error error) {
        if (error == null) {
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.messageTranslated, messageObject, true, false, true, false);
        } else {
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.messageTranslating, messageObject);
            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.showBulletin, 1, LocaleController.getString("TranslationFailedAlert2", R.string.TranslationFailedAlert2));
        }
    }

    private void notifyTranslationResult(MessageObject messageObject, TLRPC.TL_error error) {
        if (error == null) {
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.messageTranslated, messageObject, false, false, true, false);
        } else {
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.messageTranslating, messageObject);
            // A QUOTA_EXCEEDED error selects the first alert text, and any other error selects the
            // second.
            int alertRes = "QUOTA_EXCEEDED".equals(error.text) ? R.string.TranslationFailedAlert1 : R.string.TranslationFailedAlert2;
            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.showBulletin, 1, LocaleController.getString(alertRes));
        }
    }

    /**
     * A reply is applied only when matchesContent accepts it for this message. The target language
     * is then stored, bit 0 of translatedTextFlag is cleared, the message is persisted and
     * messageTranslated is posted. A mismatched result is reported as failed. Among errors, only
     * TO_LANG_INVALID is reported; any other error posts nothing.
     */
    private void onTranslationResponse(MessageObject messageObject, String lang, TLObject response, TLRPC.TL_error error) {
        if (response instanceof TLRPC.TL_messages_translateResult) {
            ArrayList<TLRPC.TL_textWithEntities> translationResult = ((TLRPC.TL_messages_translateResult) response).result;
            if (MessageTranslateContentReqBuildHelp.INSTANCE.matchesContent(messageObject, translationResult)) {
                messageObject.messageOwner.translatedToLanguage = lang;
                messageObject.messageOwner.translatedTextFlag &= ~1;
                getMessagesStorage().updateMessageCustomParams(messageObject.getDialogId(), messageObject.messageOwner);
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.messageTranslated, messageObject, false, false, true, false);
            } else {
                notifyTranslationFailed(messageObject);
            }
        } else if (error != null) {
            if ("TO_LANG_INVALID".equals(error.text)) {
                notifyTranslationFailed(messageObject);
            }
        }
    }

    /**
     * Runs the delegate only if an entry for the message was still present and has now been
     * removed, so a later reply for the same message is ignored.
     */
    private void dispatchIfPending(long dialogId, MessageObject messageObject, RequestDelegate delegate, TLObject response, TLRPC.TL_error error) {
        if (!removePendingRequest(dialogId, messageObject.getId())) {
            return;
        }
        delegate.run(response, error);
    }

    private void notifyTranslationFailed(MessageObject messageObject) {
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.messageTranslating, messageObject);
        NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.showBulletin, 1, LocaleController.getString("TranslationFailedAlert2", R.string.TranslationFailedAlert2));
    }

    private static void showTranslationFailedBulletin() {
        NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.showBulletin, 1, LocaleController.getString("TranslationFailedAlert2", R.string.TranslationFailedAlert2));
    }

    private void onBatchTranslated(boolean needTranslation, long dialogId, MessageObject messageObject, int batchIndex, TLRPC.TL_messages_translateText req, Vector<BatchResult> batchResults, CountDownLatch latch, AtomicInteger requestIncrement, ArrayList<String> allTranslated, Callback<ArrayList<String>> onSuccess, TLObject response, TLRPC.TL_error error) {
        // For tracked requests, each reply consumes one pending entry for the message. A reply
        // that finds none returns before counting down, so that batch never reaches the merge.
        if (needTranslation && !removePendingRequest(dialogId, messageObject.getId())) return;
        BatchResult result = new BatchResult(batchIndex);
        if (response instanceof TLRPC.TL_messages_translateResult) {
            TLRPC.TL_messages_translateResult translateResult = (TLRPC.TL_messages_translateResult) response;
            // An empty result leaves this batch without texts, but it is still added and counted.
            if (!translateResult.result.isEmpty()) {
                TLog.d("ArticleViewer", "Translation: success" + batchIndex + "--translated--" + translateResult.result.size() + "--req.text--" + req.text.size());
                for (TLRPC.TL_textWithEntities textWithEntities : translateResult.result) {
                    result.getTranslatedTexts().add(textWithEntities.text);
                }
            }
        } else if (error != null) {
            TLog.d("ArticleViewer", "Translation: failed batchIndex--" + batchIndex + "--error--" + error.text);
            // The failure bulletin is posted through the UI thread. The failed batch still counts
            // down and adds no texts, so the final list is shorter than the entities.
            AndroidUtilities.runOnUIThread(MessageTranslator::showTranslationFailedBulletin);
        }

        // batchResults is a Vector, whose add is synchronized, so replies arriving concurrently
        // can add safely before counting down.
        batchResults.add(result);

        // Locking on the latch makes the countdown, the zero check and the merge one step, so only
        // the reply that brings the count to zero merges. Every add happens before its countdown,
        // so all results are present by then. Example: replies for batches 2, 0 and 1 are sorted
        // to 0, 1, 2 and their texts are concatenated in that order.
        synchronized (latch) {
            latch.countDown();
            TLog.d("ArticleViewer", "Translation: batchIndex--" + batchIndex + "--requestIncrement--" + requestIncrement.get());
            if (latch.getCount() == 0) {
                Collections.sort(batchResults, new BatchIndexComparator());

                for (BatchResult batchResult : batchResults) {
                    allTranslated.addAll(batchResult.getTranslatedTexts());
                }
                TLog.d("ArticleViewer", "All Translated: allTranslated--" + allTranslated.size());
                onSuccess.success(allTranslated);
            }
        }
    }

    private void sendTranslationBatches(String lang, LinkedHashMap<String, List<int[]>> entities, boolean needTranslation, long dialogId, MessageObject messageObject, Callback<ArrayList<String>> onSuccess) {
        // The count rounds up. An empty map gives zero batches, so the loop sends no request and
        // onSuccess is never called.
        int batchesSize = (int) Math.ceil((double) entities.size() / MAX_SIZE);
        Vector<BatchResult> batchResults = new Vector<>(batchesSize);
        ArrayList<String> allTranslated = new ArrayList<>(entities.size());
        AtomicInteger requestIncrement = new AtomicInteger(0);
        CountDownLatch latch = new CountDownLatch(batchesSize);

        Iterator<Map.Entry<String, List<int[]>>> iterator = entities.entrySet().iterator();
        while (iterator.hasNext()) {
            // Takes up to MAX_SIZE entries in the map's insertion order. Only the keys are sent as
            // texts, and the int[] lists are not read in this method.
            List<Map.Entry<String, List<int[]>>> batch = new ArrayList<>(MAX_SIZE);
            for (int i = 0; i < MAX_SIZE && iterator.hasNext(); i++) {
                batch.add(iterator.next());
            }

            TLRPC.TL_messages_translateText req = new TLRPC.TL_messages_translateText();
            req.flags |= 2;
            req.to_lang = TranslationController.normalizeLanguageCode(lang);
            for (Map.Entry<String, List<int[]>> entry : batch) {
                TLRPC.TL_textWithEntities textWithEntities = new TLRPC.TL_textWithEntities();
                textWithEntities.text = entry.getKey();
                req.text.add(textWithEntities);
            }

            // Indices start at 0 and follow send order, so sorting by them restores the original
            // text order whatever order the replies arrive in.
            final int batchIndex = requestIncrement.getAndIncrement();
            RequestDelegate requestHandler = (response, error) -> onBatchTranslated(needTranslation, dialogId, messageObject, batchIndex, req, batchResults, latch, requestIncrement, allTranslated, onSuccess, response, error);
            int fingerprint = TranslationFeatures.sendTranslateRequest(req, requestHandler);
            // Each batch adds its own entry under the same message id, so a media request split
            // into n batches holds n entries, one consumed per reply.
            if (needTranslation) {
                addPendingRequest(dialogId, messageObject.getId(), fingerprint);
            }
        }
    }

    /**
     * True when any entry under the dialog carries this message id, whichever batch or request it
     * came from.
     */
    private boolean hasPendingRequest(long dialogId, int mid) {
        ArrayList<PendingRequest> list = pendingRequests.get(dialogId);
        if (list == null) return false;
        for (PendingRequest pending : list) {
            if (pending.messageId == mid) return true;
        }
        return false;
    }

    private void addPendingRequest(long dialogId, int mid, int fingerprint) {
        ArrayList<PendingRequest> list = pendingRequests.get(dialogId);
        if (list == null) {
            list = new ArrayList<>();
            pendingRequests.put(dialogId, list);
        }
        list.add(new PendingRequest(mid, fingerprint));
    }

    /**
     * Removes only the first entry with this message id and drops the dialog's list once it
     * empties. Returns false when the dialog or the message has no entry.
     */
    private boolean removePendingRequest(long dialogId, int mid) {
        ArrayList<PendingRequest> list = pendingRequests.get(dialogId);
        if (list == null) return false;
        Iterator<PendingRequest> iterator = list.iterator();
        while (iterator.hasNext()) {
            PendingRequest pending = iterator.next();
            if (pending.messageId == mid) {
                iterator.remove();
                if (list.isEmpty()) {
                    pendingRequests.remove(dialogId);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Texts from one batch reply, kept in reply order and tagged with the batch's send index so
     * the merge can put batches back in order.
     */
    static class BatchResult {
        private final int batchIndex;
        private final ArrayList<String> translatedTexts = new ArrayList<>();

        public BatchResult(int batchIndex) {
            this.batchIndex = batchIndex;
        }

        public int getBatchIndex() {
            return batchIndex;
        }

        public ArrayList<String> getTranslatedTexts() {
            return translatedTexts;
        }
    }

    /**
     * Pairs a message id with the value returned by sendTranslateRequest. Lookups and removals
     * match on the message id only.
     */
    private static final class PendingRequest {
        final int messageId;
        final int requestId;

        PendingRequest(int messageId, int requestId) {
            this.messageId = messageId;
            this.requestId = requestId;
        }
    }
}
