/*
 * Creates the row holders for the translator selection list. Each call inflates the item layout
 * and logs how long inflation took. It then gives both check controls an 18dp size and the theme's
 * radio colors before wrapping them in a TranslatorViewHolder. The activity, list view and
 * multi-type adapter are kept so that holders, and callbacks reached through them, can reload the
 * list.
 */
package com.lanmerex.language;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lanmerex.TmExApp.adapter.HolderFactory;
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter;
import com.lanmerex.TmExApp.adapter.BaseViewHolder;
import com.lanmerex.common.AutoSizeEtx;

import Diagnostics.PerfLogger;

import org.telegram.messenger.databinding.ItemTranslatorSelectBinding;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.RecyclerListView;

class TranslatorAdapter extends HolderFactory {

    final TranslatorSelectActivity activity;
    final RecyclerListView listView;
    final MultiTypeAdapter multiAdapter;

    TranslatorAdapter(TranslatorSelectActivity activity, Class parent, RecyclerListView listView, MultiTypeAdapter multiAdapter) {
        super(parent);
        this.activity = activity;
        this.listView = listView;
        this.multiAdapter = multiAdapter;
    }

    @Override
    protected BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        // Only the inflation is timed, not the styling that follows, and the time is logged under
        // this class's simple name.
        long t1 = System.currentTimeMillis();
        ItemTranslatorSelectBinding binding = ItemTranslatorSelectBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        long t2 = System.currentTimeMillis() - t1;
        PerfLogger.INSTANCE.logTime(t2, this.getClass().getSimpleName());

        binding.translatorCheck.setSize(AutoSizeEtx.dp(18));
        binding.translatorCheck.setColor(Theme.getColor(Theme.key_radioBackground), Theme.getColor(Theme.key_radioBackgroundChecked));

        binding.translatorSelfAiCheck.setSize(AutoSizeEtx.dp(18));
        binding.translatorSelfAiCheck.setColor(Theme.getColor(Theme.key_radioBackground), Theme.getColor(Theme.key_radioBackgroundChecked));
        return new TranslatorViewHolder(this, binding.getRoot(), binding);
    }
}
