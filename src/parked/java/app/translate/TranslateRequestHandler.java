/*
 * Adapts one network reply to the RequestDelegate callback. It captures the state of a batched
 * translation call and forwards that state, together with the response and error, to
 * MessageTranslator.handleBatchResponse.
 */
package app.translate;

import com.lanmerex.language.MessageTranslator;

import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import app.util.Callback;

import org.telegram.messenger.MessageObject;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public final class TranslateRequestHandler
        implements RequestDelegate {
    public final MessageTranslator translator;
    public final boolean shouldRecord;
    public final long dialogId;
    public final MessageObject message;
    public final int messageId;
    public final TLRPC.TL_messages_translateText request;
    public final Vector results;
    public final CountDownLatch latch;
    public final AtomicInteger remaining;
    public final ArrayList pending;
    public final Callback callback;

    /**
     * Stores the given references as they are. The latch, counter, result vector and list stay
     * shared with the code that created them and with any other handler built from the same
     * objects.
     */
    public TranslateRequestHandler(MessageTranslator messageTranslator,
                                   boolean shouldRecord,
                                   long dialogId,
                                   MessageObject messageObject,
                                   int messageId,
                                   TLRPC.TL_messages_translateText request,
                                   Vector vector,
                                   CountDownLatch countDownLatch,
                                   AtomicInteger atomicInteger,
                                   ArrayList arrayList,
                                   Callback callback) {
        this.translator = messageTranslator;
        this.shouldRecord = shouldRecord;
        this.dialogId = dialogId;
        this.message = messageObject;
        this.messageId = messageId;
        this.request = request;
        this.results = vector;
        this.latch = countDownLatch;
        this.remaining = atomicInteger;
        this.pending = arrayList;
        this.callback = callback;
    }

    @Override
    public final void run(TLObject response, TLRPC.TL_error error) {
        MessageTranslator.handleBatchResponse(this.translator, this.shouldRecord, this.dialogId,
                this.message, this.messageId, this.request,
                this.results, this.latch, this.remaining,
                this.pending, this.callback, response, error);
    }
}
