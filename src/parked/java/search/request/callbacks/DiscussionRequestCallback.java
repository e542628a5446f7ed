/*
 * Captures fourteen values, including the TL_messages_getDiscussionMessage request object and two
 * Runnables. When RequestDelegate.run is called, it forwards them with the reply and error to the
 * static FragmentContainerActivity.onDiscussionMessageLoaded. The class runs neither Runnable
 * itself; both are only passed on.
 */
package search.request.callbacks;

import com.lanmerex.slidemenu.FragmentContainerActivity;

import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public final class DiscussionRequestCallback implements RequestDelegate {
    public final FragmentContainerActivity activity;
    public final int accountId;
    public final TLRPC.Chat chat;
    public final Long dialogId;
    public final Integer threadId;
    public final Integer messageId;
    public final Runnable onComplete;
    public final String group;
    public final Integer offset;
    public final byte[] payload;
    public final int flags;
    public final int groupFlags;
    public final TLRPC.TL_messages_getDiscussionMessage request;
    public final Runnable onRetry;

    /**
     * Fields are assigned in parameter order; dialogId, threadId, messageId and offset are boxed
     * and may be null, while flags and groupFlags are plain ints.
     */
    public DiscussionRequestCallback(FragmentContainerActivity fragmentContainerActivity, int i, TLRPC.Chat chat, Long l, Integer num, Integer num2, Runnable runnable, String str, Integer num3, byte[] bArr, int i2, int i3, TLRPC.TL_messages_getDiscussionMessage tL_messages_getDiscussionMessage, Runnable runnable2) {
        this.activity = fragmentContainerActivity;
        this.accountId = i;
        this.chat = chat;
        this.dialogId = l;
        this.threadId = num;
        this.messageId = num2;
        this.onComplete = runnable;
        this.group = str;
        this.offset = num3;
        this.payload = bArr;
        this.flags = i2;
        this.groupFlags = i3;
        this.request = tL_messages_getDiscussionMessage;
        this.onRetry = runnable2;
    }

    @Override
    public final void run(TLObject tLObject, TLRPC.TL_error tL_error) {
        // The stored request instance travels alongside its reply, with the error last, in the
        // handler's parameter order.
        FragmentContainerActivity.onDiscussionMessageLoaded(this.activity, this.accountId, this.chat, this.dialogId, this.threadId, this.messageId, this.onComplete, this.group, this.offset, this.payload, this.flags, this.groupFlags, this.request, this.onRetry, tLObject, tL_error);
    }
}
