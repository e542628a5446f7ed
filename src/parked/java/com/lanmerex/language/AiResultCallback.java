/*
 * Turns an asynchronous callback into a list refresh. A successful result is cast to AiResult and
 * makes the owning activity reload its translators into the holder's list view and adapter, while
 * errors are only logged.
 */
package com.lanmerex.language;

import android.util.Log;

import app.util.Callback;

import com.lanmerex.gpt.AiResult;

class AiResultCallback implements Callback {

    private final SelfAiClickListener listener;

    AiResultCallback(SelfAiClickListener listener) {
        this.listener = listener;
    }

    public void onAiResult(AiResult aiResult) {
        TranslatorAdapter adp = listener.viewHolder.adapter;
        adp.activity.loadTranslators(adp.listView, adp.multiAdapter);
    }

    @Override
    public void onError(String errorMsg) {
        Log.e("addOwnAiBottomSheet", "onError: errorMsg--" + errorMsg);
    }

    @Override
    public void success(Object result) {
        onAiResult((AiResult) result);
    }
}
