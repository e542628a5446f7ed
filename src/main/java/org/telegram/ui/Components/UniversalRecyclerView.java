package org.telegram.ui.Components;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import org.telegram.messenger.Utilities;
import org.telegram.ui.ActionBar.Theme;

import java.util.ArrayList;

/**
 * A vertical RecyclerListView with its own UniversalAdapter: the rows come from fillItems, and a
 * tap or long press on a row reaches the callbacks with that row's UItem, the view, its position
 * and the touch point inside it.
 */
public class UniversalRecyclerView extends RecyclerListView {

    public final UniversalAdapter adapter;
    public final LinearLayoutManager layoutManager;

    public UniversalRecyclerView(Context context, int currentAccount, int classGuid, boolean dialog,
                                 Utilities.Callback2<ArrayList<UItem>, UniversalAdapter> fillItems,
                                 Utilities.Callback5<UItem, View, Integer, Float, Float> onClick,
                                 Utilities.Callback5Return<UItem, View, Integer, Float, Float, Boolean> onLongClick,
                                 Theme.ResourcesProvider resourcesProvider) {
        super(context, resourcesProvider);
        setLayoutManager(layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        setAdapter(adapter = new UniversalAdapter(this, context, currentAccount, classGuid, dialog, fillItems, resourcesProvider));
        if (onClick != null) {
            setOnItemClickListener((view, position, x, y) -> {
                UItem item = adapter.getItem(position);
                if (item != null) {
                    onClick.run(item, view, position, x, y);
                }
            });
        }
        if (onLongClick != null) {
            setOnItemLongClickListener((view, position, x, y) -> {
                UItem item = adapter.getItem(position);
                if (item == null) {
                    return false;
                }
                Boolean handled = onLongClick.run(item, view, position, x, y);
                return handled != null && handled;
            });
        }
    }
}
