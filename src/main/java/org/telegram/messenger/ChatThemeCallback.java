/*
 * Adapts a ResultCallback for the chat theme controller. A successful result is cast to a Pair and
 * passed, with the stored controller, to ChatThemeController.onThemesResult. Both error forms go
 * to the shared ResultCallbackDefaults handlers.
 */
package org.telegram.messenger;

import android.util.Pair;

import org.telegram.tgnet.ResultCallback;
import org.telegram.tgnet.ResultCallbackDefaults;
import org.telegram.tgnet.TLRPC;

public final class ChatThemeCallback implements ResultCallback {
    public final ChatThemeController controller;

    public ChatThemeCallback(ChatThemeController chatThemeController) {
        this.controller = chatThemeController;
    }

    @Override
    public final void onComplete(Object result) {
        // A non-null result that is not a Pair throws ClassCastException here, while null passes
        // through the cast.
        ChatThemeController.onThemesResult(this.controller, (Pair) result);
    }

    @Override
    public void onError(Throwable throwable) {
        ResultCallbackDefaults.handleThrowable(this, throwable);
    }

    @Override
    public void onError(TLRPC.TL_error error) {
        ResultCallbackDefaults.handleTlError(this, error);
    }
}
