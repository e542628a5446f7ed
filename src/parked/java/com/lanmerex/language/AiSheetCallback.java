/*
 * Callback that, on success, makes the settings activity rebuild its items and then refreshes the
 * adapter; errors are only logged.
 */
package com.lanmerex.language;

import android.util.Log;

import com.lanmerex.TmExApp.adapter.MultiTypeAdapter;
import com.lanmerex.gpt.AiResult;

import app.util.Callback;

class AiSheetCallback implements Callback {
    LanguageTranslateSettingActivity activity;
    MultiTypeAdapter adapter;

    AiSheetCallback(final LanguageTranslateSettingActivity activity, final MultiTypeAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    /**
     * The result's contents are unused; items are rebuilt before notifyDataSetChanged so the
     * adapter redraws the new list.
     */
    public void onAiResult(final AiResult result) {
        activity.rebuildItems();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(final String errorMsg) {
        Log.e("addOwnAiBottomSheet", "onError: errorMsg--" + errorMsg);
    }

    @Override
    public void success(final Object data) {
        // Data that is not an AiResult throws ClassCastException here.
        onAiResult((AiResult) data);
    }
}
