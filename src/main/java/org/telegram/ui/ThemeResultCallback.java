/*
 * A ResultCallback that applies a loaded EmojiThemes result to one ChatActivity through
 * ChatActivity.applyTheme. Both error variants, a Throwable and a TL_error, go to
 * ResultCallbackDefaults with this callback.
 */
package org.telegram.ui;

import org.telegram.tgnet.ResultCallbackDefaults;
import org.telegram.tgnet.ResultCallback;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.EmojiThemes;

public final class ThemeResultCallback implements ResultCallback {
    public final ChatActivity activity;

    public ThemeResultCallback(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(Object result) {
        // The result is cast to EmojiThemes, so any other type throws ClassCastException, while
        // null is passed on to applyTheme.
        ChatActivity.applyTheme(this.activity, (EmojiThemes) result);
    }

    @Override
    public void onError(Throwable throwable) {
        ResultCallbackDefaults.onError(this, throwable);
    }

    @Override
    public void onError(TLRPC.TL_error error) {
        ResultCallbackDefaults.onTlError(this, error);
    }
}
