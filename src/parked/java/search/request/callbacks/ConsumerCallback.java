/*
 * Binds fifteen values captured at construction to a Consumer, so that a later accept call
 * forwards them plus the accepted value to the static FragmentContainerActivity.onValueAccepted.
 * Consumer is used as a raw type, which is why accept takes Object.
 */
package search.request.callbacks;

import com.google.android.exoplayer2.util.Consumer;
import com.lanmerex.slidemenu.FragmentContainerActivity;

public final class ConsumerCallback implements Consumer {
    public final FragmentContainerActivity activity;
    public final String destination;
    public final String url;
    public final String overrideUrl;
    public final int flags;
    public final String shareUid;
    public final Integer threadId;
    public final byte[] payload;
    public final int schedule;
    public final String messageText;
    public final String imageUrl;
    public final Long dialogId;
    public final Integer replyToThread;
    public final Runnable onComplete;
    public final String describedSharedRequestSourceAtUTCDate;

    /**
     * Constructor arguments map to fields in order; dialogId, threadId and replyToThread are boxed
     * and may be null.
     */
    public ConsumerCallback(FragmentContainerActivity fragmentContainerActivity, String str, String str2, String str3, int i, String str4, Integer num, byte[] bArr, int i2, String str5, String str6, Long l, Integer num2, Runnable runnable, String str7) {
        this.activity = fragmentContainerActivity;
        this.destination = str;
        this.url = str2;
        this.overrideUrl = str3;
        this.flags = i;
        this.shareUid = str4;
        this.threadId = num;
        this.payload = bArr;
        this.schedule = i2;
        this.messageText = str5;
        this.imageUrl = str6;
        this.dialogId = l;
        this.replyToThread = num2;
        this.onComplete = runnable;
        this.describedSharedRequestSourceAtUTCDate = str7;
    }

    @Override
    public final void accept(Object obj) {
        // The cast to Long throws ClassCastException for any other type, while a null argument
        // passes the cast and reaches the handler as null, so accept only works with Long or null
        // values.
        FragmentContainerActivity.onValueAccepted(this.activity, this.destination, this.url, this.overrideUrl, this.flags, this.shareUid, this.threadId, this.payload, this.schedule, this.messageText, this.imageUrl, this.dialogId, this.replyToThread, this.onComplete, this.describedSharedRequestSourceAtUTCDate, (Long) obj);
    }
}
