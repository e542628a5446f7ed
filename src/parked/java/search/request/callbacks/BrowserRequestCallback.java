/*
 * Holds twelve values captured when a request is issued. Once RequestDelegate.run is called with
 * the reply and error, it hands all of them to the static
 * FragmentContainerActivity.onBrowserRequestDone. The object keeps no other state and performs no
 * checks, so null replies, errors or boxed fields reach that method unchanged.
 */
package search.request.callbacks;

import android.os.Bundle;

import com.lanmerex.slidemenu.FragmentContainerActivity;

import org.telegram.messenger.browser.Browser;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;

public final class BrowserRequestCallback implements RequestDelegate {
    public final FragmentContainerActivity activity;
    public final Runnable onComplete;
    public final boolean hasOwnBackground;
    public final Long messageId;
    public final Browser.Progress progress;
    public final Long dialogId;
    public final Integer threadId;
    public final Integer threadMessageId;
    public final byte[] payload;
    public final BaseFragment fragment;
    public final int flags;
    public final Bundle columnLayoutData;

    /**
     * Arguments are stored in the order received; the boxed Long and Integer parameters may be
     * null, unlike the primitive flags and hasOwnBackground.
     */
    public BrowserRequestCallback(FragmentContainerActivity fragmentContainerActivity, Runnable runnable, boolean z, Long l, Browser.Progress progress, Long l2, Integer num, Integer num2, byte[] bArr, BaseFragment baseFragment, int i, Bundle bundle) {
        this.activity = fragmentContainerActivity;
        this.onComplete = runnable;
        this.hasOwnBackground = z;
        this.messageId = l;
        this.progress = progress;
        this.dialogId = l2;
        this.threadId = num;
        this.threadMessageId = num2;
        this.payload = bArr;
        this.fragment = baseFragment;
        this.flags = i;
        this.columnLayoutData = bundle;
    }

    @Override
    public final void run(TLObject tLObject, TLRPC.TL_error tL_error) {
        // The field order here must match onBrowserRequestDone's signature, with the reply and
        // error appended last.
        FragmentContainerActivity.onBrowserRequestDone(this.activity, this.onComplete, this.hasOwnBackground, this.messageId, this.progress, this.dialogId, this.threadId, this.threadMessageId, this.payload, this.fragment, this.flags, this.columnLayoutData, tLObject, tL_error);
    }
}
