/*
 * Receives remote results for one translateText request and, on the UI thread, hands them to the
 * delegate that TranslationManager stored in pendingDelegates under the same token. When that
 * delegate is already gone, the fallback state is completed with null instead.
 */
package com.lanmerex.language;

import com.lanmerex.language.net.RemoteTranslateServer;

import java.util.ArrayList;

import app.translate.TranslationFallbackState;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLRPC;

public class TranslateResultCallback implements RemoteTranslateServer.ResultCallback {
    /**
     * Key of this request's delegate in owner.pendingDelegates.
     */
    public final int fetchToken;
    public final TranslationFallbackState fallbackState;
    public final TranslationManager owner;

    public TranslateResultCallback(TranslationManager owner, int requestToken, TranslationFallbackState fallbackState) {
        this.owner = owner;
        fetchToken = requestToken;
        this.fallbackState = fallbackState;
    }

    @Override
    public void onTranslated(ArrayList<TLRPC.TL_textWithEntities> result) {
        AndroidUtilities.runOnUIThread(() -> {
            // Removing before running means the delegate runs at most once; null means it was
            // already taken, for example by the failure path in translateText.
            RequestDelegate delegate = owner.pendingDelegates.remove(fetchToken);
            if (delegate == null) {
                fallbackState.complete(null);
                return;
            }
            TLRPC.TL_messages_translateResult response = new TLRPC.TL_messages_translateResult();
            // A null result still gives a success response with an empty result list.
            if (result != null) {
                response.result.addAll(result);
            }
            delegate.run(response, null);
        });
    }

    @Override
    public void onError(Throwable throwable) {
        AndroidUtilities.runOnUIThread(() -> {
            RequestDelegate delegate = owner.pendingDelegates.remove(fetchToken);
            if (delegate != null) {
                // Every error becomes TO_LANG_INVALID with the default code here, without the
                // timeout code that errorFromThrowable sets.
                delegate.run(null, TranslationManager.newError("TO_LANG_INVALID"));
            } else {
                fallbackState.complete(null);
            }
        });
    }
}
