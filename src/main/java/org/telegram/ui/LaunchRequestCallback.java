/*
 * Captures the context of a network request and, when RequestDelegate.run delivers its outcome,
 * forwards the twelve stored values together with the response and error to
 * LaunchActivity.onLinkRequestResponse. The stored values are fixed at construction, so only
 * response and error differ between calls.
 */
package org.telegram.ui;

import android.os.Bundle;

import org.telegram.messenger.browser.Browser;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;

// implements RequestDelegate.run(TLObject response, TLRPC.TL_error error)
public final class LaunchRequestCallback implements RequestDelegate {
    public final LaunchActivity activity;
    public final Runnable runnable;
    public final boolean showError;
    public final Long dialogId;
    public final Browser.Progress progress;
    public final Long topicId;
    public final Integer threadId;
    public final Integer replyId;
    /**
     * The data array and the extras Bundle are held by reference, not copied, so later changes
     * made through another holder are visible when run executes.
     */
    public final byte[] data;
    public final BaseFragment fragment;
    public final int flags;
    public final Bundle extras;

    public LaunchRequestCallback(LaunchActivity activity, Runnable runnable, boolean showError, Long dialogId,
                                 Browser.Progress progress, Long topicId, Integer threadId, Integer replyId,
                                 byte[] data, BaseFragment fragment, int flags, Bundle extras) {
        this.activity = activity;
        this.runnable = runnable;
        this.showError = showError;
        this.dialogId = dialogId;
        this.progress = progress;
        this.topicId = topicId;
        this.threadId = threadId;
        this.replyId = replyId;
        this.data = data;
        this.fragment = fragment;
        this.flags = flags;
        this.extras = extras;
    }

    @Override
    public final void run(TLObject response, TLRPC.TL_error error) {
        // response and error are appended after the captured values and passed as received, nulls
        // included, so telling success from failure happens in onLinkRequestResponse.
        LaunchActivity.onLinkRequestResponse(activity, runnable, showError, dialogId, progress, topicId, threadId, replyId, data, fragment, flags, extras, response, error);
    }
}
