/*
 * Receives the outcome of a ResultCallback request for a ChatActivity.ThemeDelegate. A successful
 * result is cast to android.util.Pair and passed with the held drawable to
 * ThemeDelegate.onWallpaperResult; both error kinds go to ResultCallbackDefaults.
 */
package org.telegram.ui;

import android.util.Pair;

import org.telegram.tgnet.ResultCallbackDefaults;
import org.telegram.tgnet.ResultCallback;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.MotionBackgroundDrawable;

public final class ThemeResultCallback2 implements ResultCallback {
    public final ChatActivity.ThemeDelegate delegate;
    public final MotionBackgroundDrawable drawable;

    public ThemeResultCallback2(ChatActivity.ThemeDelegate delegate, MotionBackgroundDrawable drawable) {
        this.delegate = delegate;
        this.drawable = drawable;
    }

    @Override
    public final void onComplete(Object result) {
        // A result that is not a Pair throws ClassCastException; null passes the cast unchanged.
        ChatActivity.ThemeDelegate.onWallpaperResult(this.delegate, this.drawable, (Pair) result);
    }

    @Override
    public void onError(Throwable throwable) {
        ResultCallbackDefaults.onThrowableError(this, throwable);
    }

    @Override
    public void onError(TLRPC.TL_error error) {
        ResultCallbackDefaults.onTLError(this, error);
    }
}
