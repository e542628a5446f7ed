/*
 * Contract for a translation provider: translateText sends a request for a dialog and reports its
 * start and outcome through TranslateResultCallback, alongside the onReset and per-dialog
 * clearTranslation hooks.
 */
package com.lanmerex.language;

import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public interface TranslateCallback {

    interface TranslateResultCallback {
        void onStarted();

        void onResult(TLObject response, TLRPC.TL_error error);

    }


    boolean translateText(long dialogId, TLRPC.TL_messages_translateText request, Integer classGuid, TranslateResultCallback callback);

    void onReset();


    void clearTranslation(long dialogId);
}
