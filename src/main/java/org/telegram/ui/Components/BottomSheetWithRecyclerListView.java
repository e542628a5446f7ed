package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;

/**
 * A bottom sheet whose content is a list: subclasses give the adapter (createAdapter) and a title.
 * The sheet takes at most the screen height less topPadding (a fraction of it). It reports where
 * its top is (onSheetTop), lets subclasses draw over the whole window area below it
 * (mainContainerDispatchDraw), and keeps a container at the top for bulletins about the sheet.
 */
public abstract class BottomSheetWithRecyclerListView extends BottomSheet {

    protected final BaseFragment baseFragment;
    protected final int currentAccount = UserConfig.selectedAccount;
    protected final RecyclerListView recyclerListView;
    /** Part of the window height kept free above the sheet. */
    protected float topPadding = 0.4f;
    public FrameLayout topBulletinContainer;
    private ViewGroup mainContainer;

    public BottomSheetWithRecyclerListView(Context context, BaseFragment fragment, boolean needFocus, boolean hasFixedSize, boolean useNested, Theme.ResourcesProvider resourcesProvider) {
        super(context, needFocus, resourcesProvider);
        baseFragment = fragment;
        recyclerListView = new RecyclerListView(context, resourcesProvider);
        recyclerListView.setLayoutManager(new LinearLayoutManager(context));
        recyclerListView.setHasFixedSize(hasFixedSize);
        recyclerListView.setNestedScrollingEnabled(useNested);
        recyclerListView.setAdapter(createAdapter(recyclerListView));

        LinearLayout sheet = new LinearLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int max = (int) (MeasureSpec.getSize(heightMeasureSpec) * (1f - topPadding));
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST));
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                onSheetTop(0);
            }
        };
        sheet.setOrientation(LinearLayout.VERTICAL);
        CharSequence title = getTitle();
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTypeface(AndroidUtilities.bold());
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            titleView.setTextColor(getThemedColor(Theme.key_dialogTextBlack));
            titleView.setPadding(AndroidUtilities.dp(22), 0, AndroidUtilities.dp(22), 0);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            sheet.addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 58));
        }
        sheet.addView(recyclerListView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        containerView = sheet;
        setBackgroundColor(getThemedColor(Theme.key_dialogBackground));
    }

    public abstract CharSequence getTitle();

    public abstract RecyclerListView.SelectionAdapter createAdapter(RecyclerListView listView);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!shouldDrawBackground()) {
            containerView.setBackground(null);
        }
        mainContainer = (ViewGroup) containerView.getParent();
        View under = new View(getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                mainContainerDispatchDraw(canvas);
            }
        };
        mainContainer.addView(under, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        topBulletinContainer = new FrameLayout(getContext());
        mainContainer.addView(topBulletinContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(100), Gravity.TOP));
        onSheetTop(0);
    }

    /** The window's whole content area (the sheet and what is around it); null before the sheet is shown. */
    public ViewGroup getContainer() {
        return mainContainer;
    }

    /** Drawn under the sheet over the whole content area. */
    public void mainContainerDispatchDraw(Canvas canvas) {
    }

    /** The top of the sheet's content, within containerView. */
    public void onSheetTop(float top) {
    }

    /** The colour of the navigation bar under the sheet. */
    public void setOverlayNavBarColor(int color) {
        fixNavigationBar(color);
    }

    /** The action bar shown over the list once it scrolls up; these sheets make none (their title stands above the list), so null. */
    public org.telegram.ui.ActionBar.ActionBar actionBar;

    /** Whether the sheet paints its own background (off when its content draws one per page). */
    public boolean shouldDrawBackground() {
        return true;
    }
}
