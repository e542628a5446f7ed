/*
 * Stores twelve values at construction and, when RequestDelegate.run delivers a reply or error,
 * passes them all to the static FragmentContainerActivity.onChatMembersRequestDone. It does no
 * work itself, so every decision about the reply belongs to that handler.
 */
package search.request.callbacks;

import com.lanmerex.slidemenu.FragmentContainerActivity;

import java.util.ArrayList;

import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public final class ChatMembersRequestCallback implements RequestDelegate {
    public final FragmentContainerActivity activity;
    public final int accountId;
    public final TLRPC.Chat chat;
    public final int flags;
    public final int threadId;
    public final Runnable onComplete;
    public final String group;
    public final Integer offset;
    public final byte[] payload;
    public final int flags2;
    public final ArrayList groupFlags;
    public final int groups;

    /**
     * groupFlags keeps the caller's ArrayList reference, so changes made to that list before run
     * are visible to the handler.
     */
    public ChatMembersRequestCallback(FragmentContainerActivity fragmentContainerActivity, int i, TLRPC.Chat chat, int i2, int i3, Runnable runnable, String str, Integer num, byte[] bArr, int i4, ArrayList arrayList, int i5) {
        this.activity = fragmentContainerActivity;
        this.accountId = i;
        this.chat = chat;
        this.flags = i2;
        this.threadId = i3;
        this.onComplete = runnable;
        this.group = str;
        this.offset = num;
        this.payload = bArr;
        this.flags2 = i4;
        this.groupFlags = arrayList;
        this.groups = i5;
    }

    @Override
    public final void run(TLObject tLObject, TLRPC.TL_error tL_error) {
        // The reply and error are appended after the twelve fields, which are passed in
        // declaration order.
        FragmentContainerActivity.onChatMembersRequestDone(this.activity, this.accountId, this.chat, this.flags, this.threadId, this.onComplete, this.group, this.offset, this.payload, this.flags2, this.groupFlags, this.groups, tLObject, tL_error);
    }
}
