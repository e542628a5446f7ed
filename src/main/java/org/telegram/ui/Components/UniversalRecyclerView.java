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
    public LinearLayoutManager layoutManager;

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

    /** Header rows inside a white section sit on its card (off: they stand above it, on the list's background). */
    public boolean whiteSectionHeaders;
    /** Whether the rows are moving under the user's finger (a drag, not a fling or a programmatic scroll). */
    public boolean scrollingByUser;

    private final EdgeEffectTrackerFactory edgeEffects = new EdgeEffectTrackerFactory();

    {
        setEdgeEffectFactory(edgeEffects);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(androidx.recyclerview.widget.RecyclerView recyclerView, int newState) {
                scrollingByUser = newState == SCROLL_STATE_DRAGGING;
            }
        });
    }

    /**
     * A list laid out in a grid of spanCount columns (rows with UItem.spanCount -1 take a whole
     * line; spanCount <= 0 keeps a single column) in the given orientation.
     */
    public UniversalRecyclerView(Context context, int currentAccount, int classGuid, boolean dialog,
                                 Utilities.Callback2<ArrayList<UItem>, UniversalAdapter> fillItems,
                                 Utilities.Callback5<UItem, View, Integer, Float, Float> onClick,
                                 Utilities.Callback5Return<UItem, View, Integer, Float, Float, Boolean> onLongClick,
                                 Theme.ResourcesProvider resourcesProvider, int spanCount, int orientation) {
        this(context, currentAccount, classGuid, dialog, fillItems, onClick, onLongClick, resourcesProvider);
        if (spanCount > 0) {
            androidx.recyclerview.widget.GridLayoutManager grid = new androidx.recyclerview.widget.GridLayoutManager(context, spanCount, orientation, false);
            grid.setSpanSizeLookup(new androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    UItem item = adapter.getItem(position);
                    return item == null || item.spanCount <= 0 ? spanCount : Math.min(item.spanCount, spanCount);
                }
            });
            setLayoutManager(layoutManager = grid);
        } else {
            layoutManager.setOrientation(orientation);
        }
    }

    public void addEdgeEffectListener(EdgeEffectTrackerFactory.OnEdgeEffectListener listener) {
        edgeEffects.addListener(listener);
    }

    public void removeEdgeEffectListener(EdgeEffectTrackerFactory.OnEdgeEffectListener listener) {
        edgeEffects.removeListener(listener);
    }

    /** How far the overscroll glow at the edge (0 left, 1 top, 2 right, 3 bottom) is pulled, 0..1. */
    public float getEdgeEffectDistance(int edge) {
        return edgeEffects.getDistance(edge);
    }
}
