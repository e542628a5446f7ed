/*
 * Receives a ResultCallback result for one chat theme item and hands it to
 * ThemeSmallPreviewView.onPreviewLoaded, together with the view, id, item and index recorded at
 * construction. Both error overloads go to ResultCallbackDefaults with this callback as the
 * receiver.
 */
package org.telegram.ui.Components;

import android.util.Pair;

import org.telegram.tgnet.ResultCallback;
import org.telegram.tgnet.ResultCallbackDefaults;
import org.telegram.tgnet.TLRPC;

public final class ThemeSmallPreviewCallback implements ResultCallback {
    public final ThemeSmallPreviewView view;
    public final long id;
    public final ChatThemeBottomSheet.ChatThemeItem item;
    public final int index;

    public ThemeSmallPreviewCallback(ThemeSmallPreviewView themeSmallPreviewView, long id, ChatThemeBottomSheet.ChatThemeItem chatThemeItem, int index) {
        this.view = themeSmallPreviewView;
        this.id = id;
        this.item = chatThemeItem;
        this.index = index;
    }

    @Override
    public final void onComplete(Object result) {
        // The result must be an android.util.Pair; any other type fails the cast with
        // ClassCastException, while null passes through as null.
        ThemeSmallPreviewView.onPreviewLoaded(this.view, this.id, this.item, this.index, (Pair) result);
    }

    @Override
    public void onError(Throwable throwable) {
        ResultCallbackDefaults.onError(this, throwable);
    }

    @Override
    public void onError(TLRPC.TL_error error) {
        ResultCallbackDefaults.onError(this, error);
    }
}
