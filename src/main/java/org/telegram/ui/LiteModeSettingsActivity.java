/*
 * Power saving: a switch for each costly effect that LiteMode knows (kept as one bit mask in the
 * global settings), so the user can turn effects off on a slow or battery-starved device.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.View;

import org.telegram.messenger.LiteMode;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;

import java.util.ArrayList;

public class LiteModeSettingsActivity extends UniversalFragment {

    /** The effects the screen offers, with their titles; a row's id is its flag. */
    private static final int[] FLAGS = {LiteMode.FLAG_CHAT_BLUR};
    private static final int[] TITLES = {R.string.LiteModeChatBlur};

    @Override
    public View createView(Context context) {
        View view = super.createView(context);
        listView.setOnItemClickListener(new LiteModeItemClickListener(this));
        return view;
    }

    /** The list's taps, routed here by LiteModeItemClickListener (and LiteModeClickListener). */
    public static void onListItemClick(LiteModeSettingsActivity activity, View view, int position, float x, float y) {
        UItem item = activity.listView.adapter.getItem(position);
        if (item != null) {
            activity.onClick(item, view, position, x, y);
        }
    }

    @Override
    public CharSequence getTitle() {
        return LocaleController.getString(R.string.PowerUsage);
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        items.add(UItem.asHeader(LocaleController.getString(R.string.LiteModeEffects)));
        for (int i = 0; i < FLAGS.length; i++) {
            items.add(UItem.asCheck(FLAGS[i], LocaleController.getString(TITLES[i])).setChecked(LiteMode.isEnabled(FLAGS[i])));
        }
        items.add(UItem.asShadow(LocaleController.getString(R.string.LiteModeInfo)));
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
        if (item.viewType != UniversalAdapter.VIEW_TYPE_CHECK) {
            return;
        }
        LiteMode.setAllFlags(LiteMode.getValue() ^ item.id);
        listView.adapter.update(true);
    }

    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        return false;
    }
}
