/*
 * Captures eleven values, among them a link string, a ChatActivity and two durations. When
 * RequestDelegate.run fires, it forwards them with the reply and error to the static
 * FragmentContainerActivity.onChatLinkRequestDone. No validation or state change happens here, so
 * the handler sees exactly what the constructor stored.
 */
package search.request.callbacks;

import android.os.Bundle;

import com.lanmerex.slidemenu.FragmentContainerActivity;

import org.telegram.messenger.browser.Browser;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ChatActivity;

public final class ChatLinkRequestCallback implements RequestDelegate {
    public final FragmentContainerActivity activity;
    public final Browser.Progress progress;
    public final long listenedToDuration;
    public final int totalDuration;
    public final Integer threadId;
    public final byte[] payload;
    public final BaseFragment fragment;
    public final Bundle args;
    public final ChatActivity chatActivity;
    public final String link;
    public final int mode;

    /**
     * listenedToDuration is taken as a long and totalDuration as an int, each kept at its own
     * width; threadId is boxed and may be null.
     */
    public ChatLinkRequestCallback(FragmentContainerActivity fragmentContainerActivity, Browser.Progress progress, long j, int i, Integer num, byte[] bArr, BaseFragment baseFragment, Bundle bundle, ChatActivity chatActivity, String str, int i2) {
        this.activity = fragmentContainerActivity;
        this.progress = progress;
        this.listenedToDuration = j;
        this.totalDuration = i;
        this.threadId = num;
        this.payload = bArr;
        this.fragment = baseFragment;
        this.args = bundle;
        this.chatActivity = chatActivity;
        this.link = str;
        this.mode = i2;
    }

    @Override
    public final void run(TLObject tLObject, TLRPC.TL_error tL_error) {
        // Arguments follow field declaration order, then the reply and the error, matching
        // onChatLinkRequestDone's parameter list.
        FragmentContainerActivity.onChatLinkRequestDone(this.activity, this.progress, this.listenedToDuration, this.totalDuration, this.threadId, this.payload, this.fragment, this.args, this.chatActivity, this.link, this.mode, tLObject, tL_error);
    }
}
