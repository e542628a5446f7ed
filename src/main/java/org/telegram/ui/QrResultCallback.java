/*
 * Receives a load result for QrActivity: onComplete casts the result to android.util.Pair and
 * passes it, with the stored flag and dialog id, to QrActivity.onLoadComplete. Both onError
 * overloads use ResultCallbackDefaults.
 */
package org.telegram.ui;

import android.util.Pair;

import org.telegram.tgnet.ResultCallbackDefaults;
import org.telegram.tgnet.ResultCallback;
import org.telegram.tgnet.TLRPC;

public final class QrResultCallback implements ResultCallback {
    public final QrActivity activity;
    public final boolean flag;
    public final long dialogId;

    public QrResultCallback(QrActivity activity, boolean flag, long dialogId) {
        this.activity = activity;
        this.flag = flag;
        this.dialogId = dialogId;
    }

    @Override
    public void onError(Throwable throwable) {
        ResultCallbackDefaults.onError(this, throwable);
    }

    @Override
    public void onError(TLRPC.TL_error error) {
        ResultCallbackDefaults.onError(this, error);
    }

    @Override
    public final void onComplete(Object result) {
        // A result that is not a Pair throws ClassCastException here; null passes through.
        QrActivity.onLoadComplete(this.activity, this.flag, this.dialogId, (Pair) result);
    }
}
