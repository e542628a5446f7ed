/*
 * Receives the AddOwnAiBottomSheet result for the settings screen. On success it rebuilds the rows
 * with refreshItems and rebinds the whole adapter, so added or edited custom AIs appear in the
 * own-AI section. Errors are only logged.
 */
package com.lanmerex.language;

import android.util.Log;

import com.lanmerex.TmExApp.adapter.MultiTypeAdapter;
import com.lanmerex.gpt.AiResult;

import app.ai.AiResultListener;

public class AddOwnAiCallback implements AiResultListener {
    private final LanguageTranslateSettingActivity activity;
    private final MultiTypeAdapter adapter;

    public AddOwnAiCallback(LanguageTranslateSettingActivity activity, MultiTypeAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void success(Object o) {
        handleResult((AiResult) o);
    }

    @Override
    public void onError(String errorMsg) {
        Log.e("addOwnAiBottomSheet", "onError: errorMsg--" + errorMsg);
    }

    private void handleResult(AiResult result) {
        activity.refreshItems();
        adapter.notifyDataSetChanged();
    }
}
