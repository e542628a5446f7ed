/*
 * Translates article text and chat messages through the Telegram translateText request, and tracks
 * which messages still have a translation in flight. Page text arrives as an ordered map whose
 * keys are the source strings. The keys are sent in batches of at most 200, the answers are put
 * back in send order, and the joined list goes to an AiResultListener, which is then told per
 * batch whether delivery succeeded. Single messages take a summarize, rich-message or plain path,
 * and the plain path marks the message as translated and posts NotificationCenter events.
 * pendingRequests2 holds one entry per request sent for a message, and a response is only acted on
 * if it can still consume its entry.
 */
package app.translate2;

import android.util.LongSparseArray;

import com.lanmerex.config.AppConfig;
import com.lanmerex.config.data.SupportTranslator;
import com.lanmerex.language.AbstractTranslationController;
import com.lanmerex.language.MessageTranslateContentReqBuildHelp;
import com.lanmerex.language.TranslationManager;
import com.lanmerex.tlog.TLog;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import app.translate.ConfirmableCallback;
import app.translate.DeliveryRequestDelegate;

import app.ai.AiResultListener;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public class ArticleTranslator extends AbstractTranslationController {
    // Per dialog: in-flight translateText requests (message id, request id).
    public final LongSparseArray<ArrayList<PendingRequest>> pendingRequests2 = new LongSparseArray<>();

    public ArticleTranslator(int currentAccount, TranslationManager parentServer) {
        super(currentAccount, parentServer);
    }

    /**
     * Only clearState from the parent controller is called; pendingRequests2 is not touched here.
     */
    public void cleanup() {
        clearState();
    }

    /**
     * Translates the cached (instant-view) page attached to a message, recording each batch
     * against the message so it can be consumed when its answer arrives.
     */
    public void translateCachedPage(MessageObject messageObject, String language, LinkedHashMap<String, ?> entries, AiResultListener listener) {
        if (!parentServer.isTranslateButtonEnabled()) {
            return;
        }
        // Stops without effect when the message or its media is missing, since the web page is
        // read from the media.
        if (messageObject == null || messageObject.messageOwner == null || messageObject.messageOwner.media == null) {
            return;
        }
        TLRPC.WebPage webPage = messageObject.messageOwner.media.webpage;
        if (webPage != null && webPage.cached_page != null) {
            // When the chat button is visible for this message, nothing is sent.
            if (parentServer.isChatButtonVisible(messageObject)) {
                return;
            }
            // Passing true here makes every batch add a pending entry and require
            // consumePendingRequest on reply, keyed by the dialog and message id.
            translateInBatches(language, entries, true, messageObject.getDialogId(), messageObject, listener);
        }
    }

    /** In-flight translateText request for a message. */
    public static final class PendingRequest {
        /**
         * Matched by consumePendingRequest and hasTrackedRequest; requestId is kept but never read
         * in this class.
         */
        public final int messageId;
        public final int requestId;

        public PendingRequest(int messageId, int requestId) {
            this.messageId = messageId;
            this.requestId = requestId;
        }
    }


    /**
     * Uses the page hash in the dialog id slot and passes no message, so no pending entries are
     * recorded and replies are never dropped.
     */
    public void translatePage(TLRPC.WebPage webPage, String language, LinkedHashMap<String, ?> entries, AiResultListener listener) {
        if (parentServer.isTranslateButtonEnabled() && webPage != null) {
            translateInBatches(language, entries, false, webPage.hash, null, listener);
        }
    }

    /**
     * Sends one request per batch and joins the results once every batch has answered. If entries
     * is empty, totalBatches is 0, nothing is sent and the listener is never called.
     */
    public final void translateInBatches(String language, LinkedHashMap<String, ?> entries, boolean recordPerMessage, long dialogId, MessageObject messageObject, AiResultListener listener) {
        final int BATCH_SIZE = 200;
        // Example: 450 entries give ceil(2.25) = 3 batches of 200, 200 and 50 keys.
        int totalBatches = (int) Math.ceil((double) entries.size() / BATCH_SIZE);
        // Every response callback adds its batch here; Vector synchronizes each add and each
        // iteration step.
        Vector<TranslationBatch> batches = new Vector<>(totalBatches);
        ArrayList<String> allTranslated = new ArrayList<>(entries.size());
        // Hands out batch indexes 0, 1, 2 in send order, which is the order the results are put
        // back in.
        AtomicInteger requestIncrement = new AtomicInteger(0);
        // Counted down once for each batch that is added to batches, so it reaches zero only when
        // every batch has been stored.
        CountDownLatch latch = new CountDownLatch(totalBatches);
        // Run at the end of every callback, but it only does anything once the latch is at zero.
        Runnable processAllBatches = () -> {
            if (latch.getCount() == 0) {
                // Answers can arrive in any order, so the batches are sorted by index. Without
                // this, page strings would be joined out of order.
                Collections.sort(batches, new BatchIndexComparator(this));
                for (TranslationBatch batch : batches) {
                    // A failed or empty batch adds no texts, so the joined list can be shorter
                    // than entries.
                    allTranslated.addAll(batch.getTranslatedTexts());
                }
                TLog.d("ArticleViewer", "All Translated: allTranslated--" + allTranslated.size());
                boolean confirmDelivery = listener instanceof ConfirmableCallback;
                // With a ConfirmableCallback the listener decides later whether delivery worked.
                // The observer passes that verdict on to every batch: null stays null, and true is
                // narrowed to each batch's own success flag.
                if (confirmDelivery) {
                    ((ConfirmableCallback) listener).observeDelivery(delivered -> {
                        for (TranslationBatch batch : batches) {
                            TranslationBatch.getDelegate(batch).confirmDelivery(delivered == null
                                ? null
                                : delivered && TranslationBatch.isSucceeded(batch));
                        }
                    });
                }
                // delivered becomes true only for a plain listener whose success call did not
                // throw.
                boolean delivered = false;
                try {
                    listener.success(allTranslated);
                    if (confirmDelivery) {
                        // The confirmable path returns here and leaves per-batch confirmation to
                        // the observer registered above.
                        return;
                    }
                    delivered = true;
                } catch (Exception e) {
                    // When success throws, a confirmable listener is told FALSE directly; only the
                    // exception class name is logged.
                    if (confirmDelivery) {
                        ((ConfirmableCallback) listener).confirmDelivery(Boolean.FALSE);
                    }
                    try {
                        TLog.e("TranslationFallbackDelivery", "stage=web_batch type="
                            + e.getClass().getSimpleName());
                    } catch (Exception ignored) {}
                } finally {
                    // A plain listener whose success threw marks every batch as not delivered.
                    if (!confirmDelivery && !delivered) {
                        for (TranslationBatch batch : batches) {
                            TranslationBatch.getDelegate(batch).confirmDelivery(Boolean.FALSE);
                        }
                    }
                }
                // A plain listener that returned normally confirms each batch with its own success
                // flag.
                if (delivered) {
                    for (TranslationBatch batch : batches) {
                        TranslationBatch.getDelegate(batch).confirmDelivery(TranslationBatch.isSucceeded(batch));
                    }
                }
            }
        };
        Iterator<? extends Map.Entry<String, ?>> iterator = entries.entrySet().iterator();
        // Fills the next batch by walking one shared iterator, so the batches keep the map's
        // insertion order with no overlap.
        while (iterator.hasNext()) {
            ArrayList<Map.Entry<String, ?>> batch = new ArrayList<>(BATCH_SIZE);
            int count = 0;
            while (iterator.hasNext() && count < BATCH_SIZE) {
                batch.add(iterator.next());
                count++;
            }
            TLRPC.TL_messages_translateText req = new TLRPC.TL_messages_translateText();
            // Flag bit 2 sends the strings themselves in req.text instead of message ids.
            req.flags |= 2;
            req.to_lang = TranslationManager.normalizeLocale(language);
            for (Map.Entry<String, ?> entry : batch) {
                TLRPC.TL_textWithEntities text = new TLRPC.TL_textWithEntities();
                text.text = entry.getKey();
                req.text.add(text);
            }
            // Captured by the callback so the batch can be placed in order later, however late its
            // answer comes.
            final int batchIndex = requestIncrement.getAndIncrement();
            // The request id returned here is stored in a pending entry only when recordPerMessage
            // is true.
            int requestId = parentServer.translateText(req, new DeliveryRequestDelegate() {
                @Override
                public void run(TLObject response, TLRPC.TL_error error) {
                    TranslationBatch translationBatch = new TranslationBatch(batchIndex, this);
                    // When the pending entry is gone, the answer is dropped with a null
                    // confirmation. The batch is not stored and the latch is not counted down, so
                    // processAllBatches never reaches the listener for this call.
                    if (recordPerMessage && !consumePendingRequest(dialogId, messageObject.getId())) {
                        confirmDelivery(null);
                        return;
                    }
                    if (response instanceof TLRPC.TL_messages_translateResult) {
                        TLRPC.TL_messages_translateResult result = (TLRPC.TL_messages_translateResult) response;

                        // An empty result leaves succeeded false and texts empty.
                        if (!result.result.isEmpty()) {//translateSucceeded
                            // Success needs one result per sent string. For example, 200 sent and
                            // 198 returned means the batch is marked failed, but its 198 texts are
                            // still used.
                            TranslationBatch.setSucceeded(translationBatch, result.result.size() == req.text.size());
                            TLog.d("ArticleViewer", "Translation: success" + batchIndex + "--translated--" + result.result.size() + "--req.text--" + req.text.size());

                            for (TLRPC.TL_textWithEntities text : result.result) {
                                if (text != null && text.text != null) {
                                    TranslationBatch.getTexts(translationBatch).add(text.text);
                                } else {
                                    TranslationBatch.setSucceeded(translationBatch, false);
                                }
                            }
                        }
                    } else if (error != null) {
                        TLog.d("ArticleViewer", "Translation: failed batchIndex--" + batchIndex + "--error--" + error.text);
                        // Only an error reply shows the failure bulletin. A response of another
                        // type with no error simply yields an empty batch.
                        AndroidUtilities.runOnUIThread(() -> NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.showBulletin, 1, LocaleController.getString("TranslationFailedAlert2", R.string.TranslationFailedAlert2)));
                    }
                    // Stored before the countdown, so the call that brings the latch to zero
                    // always sees every batch.
                    batches.add(translationBatch);
                    latch.countDown();
                    TLog.d("ArticleViewer", "Translation: batchIndex--" + batchIndex + "--requestIncrement--" + requestIncrement.get());
                    processAllBatches.run();
                }
            });
            // Recorded after the send, one entry per batch, so each batch's reply consumes its own
            // entry.
            if (recordPerMessage) {
                addPendingRequest(dialogId, messageObject.getId(), requestId);
            }
        }
    }

    public static class BatchIndexComparator implements Comparator<TranslationBatch> {

        public final ArticleTranslator translator;

        public BatchIndexComparator(ArticleTranslator translator) {
            this.translator = translator;
        }

        @Override
        public int compare(TranslationBatch o1, TranslationBatch o2) {
            // Sorts in ascending batchIndex, which equals send order.
            return Integer.compare(o1.getBatchIndex(), o2.getBatchIndex());
        }
    }

    /**
     * Holds one answered batch: its send index, its translated strings in result order, whether it
     * fully succeeded, and the delegate used to confirm its delivery.
     */
    public static class TranslationBatch {
        public final int batchIndex;
        public final ArrayList<String> translatedTexts = new ArrayList<>();
        /**
         * Stays false unless the result is non-empty, has exactly as many strings as were sent and
         * contains no null text.
         */
        public boolean succeeded = false;
        public final DeliveryRequestDelegate delegate;

        public TranslationBatch(int batchIndex, DeliveryRequestDelegate delegate) {
            this.batchIndex = batchIndex;
            this.delegate = delegate;
        }

        public static boolean isSucceeded(TranslationBatch batch) {
            return batch.succeeded;
        }

        public static boolean setSucceeded(TranslationBatch batch, boolean succeeded) {
            batch.succeeded = succeeded;
            // Returns the value just set, so the call can be used inside an expression.
            return succeeded;
        }

        public static ArrayList<String> getTexts(TranslationBatch batch) {
            return batch.translatedTexts;
        }

        public static DeliveryRequestDelegate getDelegate(TranslationBatch batch) {
            return batch.delegate;
        }

        public ArrayList<String> getTranslatedTexts() {
            return translatedTexts;
        }

        public int getBatchIndex() {
            return batchIndex;
        }
    }

    public boolean isTranslationPending(MessageObject message) {
        // Summarized messages use keys 2 and 3 and rich messages key 1. All other messages check
        // key 0 and also the batch entries kept in pendingRequests2.
        if (message != null && message.messageOwner != null && message.messageOwner.summarizedOpen) {
            return hasPendingRequest(2, message.getDialogId(), message.getId())
                    || hasPendingRequest(3, message.getDialogId(), message.getId());
        }
        if (message != null && message.messageOwner != null && message.messageOwner.rich_message != null) {
            return hasPendingRequest(1, message.getDialogId(), message.getId());
        }
        return message != null
                && (hasPendingRequest(0, message.getDialogId(), message.getId())
                || hasTrackedRequest(message.getDialogId(), message.getId()));
    }

    public void requestTranslation(MessageObject messageObject, String language, boolean ignoreSettings) {
        // ignoreSettings lets a caller translate even when the translate button is disabled.
        if (!ignoreSettings && !parentServer.isTranslateButtonEnabled()) {
            return;
        }
        if (messageObject == null || messageObject.messageOwner == null) {
            return;
        }
        // Summarized messages go to the summarize path before the text and pending checks below.
        if (messageObject.messageOwner.summarizedOpen) {
            translateMessage(messageObject, language);
            return;
        }
        // Stops if the message cannot be translated as text or already has a translation in
        // flight, so a message never gets two plain requests at once.
        if (!TranslationManager.canTranslateAsText(messageObject) || isTranslationPending(messageObject)) {
            return;
        }
        if (parentServer.isChatButtonVisible(messageObject)) {
            return;
        }
        long dialogId = messageObject.getDialogId();
        Integer translatorId = TranslationManager.instanceFor(currentAccount).getTranslatorId();
        SupportTranslator translator;
        String enginName;
        // The engine name comes from the configured translator; "GOOGLE" is used when no id is set
        // or no translator matches it.
        if (translatorId != null && (translator = AppConfig.Companion.getInstance().findTranslator(translatorId, 0)) != null) {
            enginName = translator.getDisplay();
        } else {
            enginName = "GOOGLE";
        }
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.mdTranslateControllerStart, messageObject, false, language, enginName);

        // Already translated into the same language: the translated event is posted again and no
        // request is sent.
        if (messageObject.isTranslated() && Objects.equals(messageObject.messageOwner.translatedToLanguage, language)) {
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.messageTranslated, messageObject, false, false, true, false);
            return;
        }
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.messageTranslating, messageObject);
        // Type 36 messages with rich content use the rich-message path.
        if (messageObject.type == 36 && messageObject.messageOwner.rich_message != null) {
            startRichMessageTranslation(messageObject, language);
            return;
        }
        TLRPC.TL_messages_translateText request = new TLRPC.TL_messages_translateText();
        MessageTranslateContentReqBuildHelp translateContentReq = MessageTranslateContentReqBuildHelp.INSTANCE;
        ArrayList<TLRPC.TL_textWithEntities> textWithEntitiesForChecking = translateContentReq.collectTranslatableTexts(messageObject);
        request.to_lang = TranslationManager.normalizeLocale(language);


        boolean isWebPageMessage = translateContentReq.isTranslatableWebPage(messageObject);

        // Types 17 and 8, an open voice transcription and translatable web pages send collected
        // text (bit 2). All other messages are sent by peer and message id (bit 1).
        if (messageObject.type == 17
                || messageObject.type == 8
                || messageObject.isVoiceTranscriptionOpen() || isWebPageMessage) {
            request.flags |= 2;
            request.text = textWithEntitiesForChecking;
        } else {
            request.flags |= 1;
            request.peer = getMessagesController().getInputPeer(dialogId);
            request.id.add(messageObject.getId());
        }

        // Only deliver is overridden; it applies the result to the message and returns whether
        // that worked.
        RequestDelegate deliverAction = new DeliveryRequestDelegate() {
            @Override
            public Boolean deliver(TLObject response, TLRPC.TL_error error) {
                return handleTranslateResult(messageObject, language, response, error);
            }
        };
        // A task id of 0 means translateWithFallbackList started nothing, and the branches below
        // handle that case.
        long taskId = translateWithFallbackList(request, messageObject, textWithEntitiesForChecking, dialogId, messageObject.getId(), messageObject.messageOwner.edit_date, translatorId, deliverAction);
        if (taskId == 0L) {
            if (isWebPageMessage) {
                // Web-page messages then send the request directly and track it, so a reply whose
                // entry was already consumed is dropped.
                int reqId = parentServer.translateText(request, (response, error) -> {
                    if (!consumePendingRequest(dialogId, messageObject.getId())) {
                        return;
                    }
                    deliverAction.run(response, error);
                });
                addPendingRequest(dialogId, messageObject.getId(), reqId);
            } else {
                // Other messages run the delegate with no response and no error.
                deliverAction.run(null, null);
            }
        }
    }

    public final void startRichMessageTranslation(MessageObject messageObject, String language) {
        translateRichMessage(messageObject, language, error -> {
            if (error == null) {
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.messageTranslated, messageObject, false, false, true, false);
                return;
            }
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.messageTranslating, messageObject);
            // A QUOTA_EXCEEDED error picks the first alert text; every other error picks the
            // second.
            int errorId = "QUOTA_EXCEEDED".equals(error.text) ? R.string.TranslationFailedAlert1 : R.string.TranslationFailedAlert2;
            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.showBulletin, 1, LocaleController.getString(errorId));
        });
    }

    public final void translateMessage(MessageObject messageObject, String language) {
        summarizeAndTranslate(messageObject, language, error -> {
            if (error == null) {
                // The second event argument is true on this summarize path and false on the other
                // success paths.
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.messageTranslated, messageObject, true, false, true, false);
            } else {
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.messageTranslating, messageObject);
                NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.showBulletin, 1, LocaleController.getString("TranslationFailedAlert2", R.string.TranslationFailedAlert2));
            }
        });
    }

    public final Boolean handleTranslateResult(MessageObject messageObject, String language, TLObject response, TLRPC.TL_error error) {
        long dialogId = messageObject.getDialogId();
        if (response instanceof TLRPC.TL_messages_translateResult) {
            TLRPC.TL_messages_translateResult result = (TLRPC.TL_messages_translateResult) response;
            // On success, the target language is saved, bit 0 of translatedTextFlag is cleared,
            // the message is stored and the translated event is posted. If the result cannot be
            // applied, the error is shown instead.
            if (MessageTranslateContentReqBuildHelp.INSTANCE.applyTranslation(messageObject, result.result)) {
                messageObject.messageOwner.translatedToLanguage = language;
                messageObject.messageOwner.translatedTextFlag &= ~1;
                getMessagesStorage().updateMessageCustomParams(dialogId, messageObject.messageOwner);
                NotificationCenter.getInstance(currentAccount)
                        .postNotificationName(NotificationCenter.messageTranslated, messageObject, false, false, true, false);
                return true;
            }
            showTranslationError(messageObject);
            return false;
        }
        // Without a result, only TO_LANG_INVALID, or TRANSLATION_RESULT_INVALID on a type 17
        // message, shows an error. A null error or any other error returns false silently.
        if (error == null || (!"TO_LANG_INVALID".equals(error.text)
                && !(messageObject.type == 17 && "TRANSLATION_RESULT_INVALID".equals(error.text)))) {
            return false;
        }
        showTranslationError(messageObject);
        return false;
    }

    public final void showTranslationError(MessageObject messageObject) {
        // Posts messageTranslating for the message, then shows the generic failure bulletin on the
        // global center.
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.messageTranslating, messageObject);
        NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.showBulletin, 1,
                LocaleController.getString("TranslationFailedAlert2", R.string.TranslationFailedAlert2));
    }

    public final boolean hasTrackedRequest(long dialogId, int messageId) {
        ArrayList<PendingRequest> list = pendingRequests2.get(dialogId);
        // True while any entry for the message is still present in the dialog's list.
        return list != null && list.stream().anyMatch(t -> t.messageId == messageId);
    }

    /**
     * Creates the dialog's list on first use. Duplicate message ids are kept, one entry per
     * request.
     */
    public final void addPendingRequest(long dialogId, int messageId, int requestId) {
        ArrayList<PendingRequest> list = pendingRequests2.get(dialogId);
        if (list == null) {
            list = new ArrayList<>();
            pendingRequests2.put(dialogId, list);
        }
        list.add(new PendingRequest(messageId, requestId));
    }

    public void cancelTranslations(long dialogId, int messageId) {
        cancelTranslationTypes(dialogId, messageId);
    }

    public void cancelTranslationTypes(long dialogId, int messageId) {
        // Cancels keys 1, 0, 2 and 3 one by one through cancelRequestByKey.
        cancelRequestByKey(1, dialogId, messageId);
        cancelRequestByKey(0, dialogId, messageId);
        cancelRequestByKey(2, dialogId, messageId);
        cancelRequestByKey(3, dialogId, messageId);
    }

    /**
     * Removes only the first entry that matches the message and drops the dialog's list once it is
     * empty. Example: two batches give two entries; the first reply leaves one, and the second
     * removes the list. Returns false when nothing matches, which tells the caller to drop the
     * reply.
     */
    public final boolean consumePendingRequest(long dialogId, int messageId) {
        ArrayList<PendingRequest> list = pendingRequests2.get(dialogId);
        if (list == null) {
            return false;
        }
        for (Iterator<PendingRequest> iterator = list.iterator(); iterator.hasNext(); ) {
            if (iterator.next().messageId == messageId) {
                iterator.remove();
                if (list.isEmpty()) {
                    pendingRequests2.remove(dialogId);
                }
                return true;
            }
        }
        return false;
    }
}
