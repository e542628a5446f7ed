package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

/**
 * The chat list's folder tabs: a sideways strip of tabs (the host's adapter gives them), a line
 * under the picked one; a tap picks the tab, scrolls it into view and hands it on to the host's
 * listener (FilterTabsItemClickListener).
 */
public class FilterTabsView extends FrameLayout {

    private final Theme.ResourcesProvider resourcesProvider;
    private final RecyclerListView listView;
    private final LinearLayoutManager layoutManager;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RecyclerListView.OnItemClickListenerExtended onTabClickListener;
    private int selectedPosition;

    public FilterTabsView(Context context, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        this.resourcesProvider = resourcesProvider;
        setWillNotDraw(false);
        listView = new RecyclerListView(context, resourcesProvider);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        listView.setLayoutManager(layoutManager);
        listView.setOnItemClickListener(new FilterTabsItemClickListener(this));
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                invalidate();
            }
        });
        addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        listView.setAdapter(adapter);
    }

    public RecyclerView.Adapter getAdapter() {
        return listView.getAdapter();
    }

    /** The host hears of each tap on a tab after the strip has picked it. */
    public void setOnItemClickListener(RecyclerListView.OnItemClickListenerExtended listener) {
        onTabClickListener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        invalidate();
    }

    public static void onTabItemClick(FilterTabsView tabsView, View view, int position, float x, float y) {
        RecyclerView.Adapter adapter = tabsView.listView.getAdapter();
        if (adapter == null || position < 0 || position >= adapter.getItemCount()) {
            return;
        }
        tabsView.selectedPosition = position;
        tabsView.listView.smoothScrollToPosition(position);
        tabsView.invalidate();
        if (tabsView.onTabClickListener != null) {
            tabsView.onTabClickListener.onItemClick(view, position, x, y);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = layoutManager.findViewByPosition(selectedPosition);
        if (tab != null) {
            linePaint.setColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueText, resourcesProvider));
            canvas.drawRect(tab.getLeft() + listView.getLeft(), getHeight() - AndroidUtilities.dp(3),
                    tab.getRight() + listView.getLeft(), getHeight(), linePaint);
        }
    }
}
