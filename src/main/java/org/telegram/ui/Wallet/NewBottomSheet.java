/*
 * Turns a given view into a bottom sheet by showing it as the only item of a recycler list, over a
 * gray window-style background. Colors flow from one theme key through updateColors to the sheet,
 * navigation bar and a paint. mainContainerDispatchDraw uses that paint to fill the band behind
 * the navigation bar. onSheetTop records the sheet's top for that fill and for placing the top
 * bulletin, and show switches the window to edge-to-edge around the base show.
 */
package org.telegram.ui.Wallet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashSet;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.BottomSheetWithRecyclerListView;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;

public class NewBottomSheet extends BottomSheetWithRecyclerListView implements Theme.Colorable {

    private UniversalAdapter adapter;
    private CharSequence title;

    private final Paint navigationBarPaint = new Paint();
    private float sheetTop = 0;

    public int getSheetBackgroundColor() {
        return getThemedColor(Theme.key_windowBackgroundGray);
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    /**
     * Reapplies the one sheet color everywhere it is used. The null check covers calls made before
     * the container is stored.
     */
    @Override
    public void updateColors() {
        int color = getSheetBackgroundColor();
        navigationBarPaint.setColor(color);
        setBackgroundColor(color);
        fixNavigationBar(color);
        if (container != null)
            container.invalidate();
    }

    @Override
    public void addColorKeys(HashSet<Integer> colors) {
        colors.add(Theme.key_windowBackgroundGray);
    }

    private ViewGroup container;

    /**
     * adapter is assigned only in createAdapter, so that method must already have run by the time
     * update is called here.
     */
    public NewBottomSheet(Context context, ViewGroup container, Theme.ResourcesProvider resourcesProvider) {
        super(context, null, true, false, false, resourcesProvider);
        topPadding = 0.1f;

        this.container = container;

        recyclerListView.setPadding(backgroundPaddingLeft, 0, backgroundPaddingLeft, 0);

        updateColors();

        // Runs after container is stored, since fillItems adds that container as the list's only
        // item.
        adapter.update(false);
    }

    private void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        items.add(UItem.asCustom(container));
    }

    @Override
    public void mainContainerDispatchDraw(Canvas canvas) {
        // The fill starts at the sheet top or at the top of the navigation bar band, whichever is
        // lower. For example, height 2000, nav bar 100 and sheet top 1500 give 1900. When the
        // sheet starts at or below the bottom, nothing is drawn.
        final float bottom = getContainer().getHeight();
        final float top = Math.max(bottom - AndroidUtilities.navigationBarHeight, containerView.getY() + sheetTop + backgroundPaddingTop);
        if (top >= bottom)
            return;

        // When the sheet is narrower than the container, the fill matches the sheet's inner
        // horizontal bounds; otherwise it spans the full width.
        final boolean inset = containerView.getWidth() < getContainer().getWidth();

        final float left = inset ? containerView.getX() + backgroundPaddingLeft : 0;
        final float right = inset ? containerView.getX() + containerView.getWidth() - backgroundPaddingLeft : getContainer().getWidth();

        canvas.drawRect(left, top, right, bottom, navigationBarPaint);
    }

    @Override
    public RecyclerListView.SelectionAdapter createAdapter(RecyclerListView listView) {
        return adapter = new UniversalAdapter(listView, getContext(), currentAccount, 0, true, this::fillItems, resourcesProvider);
    }

    /**
     * Stores the top for the navigation band fill and pins the top bulletin's bottom at the sheet
     * top, but never above status bar plus 56dp plus its own height.
     */
    @Override
    public void onSheetTop(float top) {
        super.onSheetTop(top);
        sheetTop = top;
        if (topBulletinContainer != null) {
            float fTop = containerView.getY() + sheetTop + backgroundPaddingTop;
            float dy = Math.max(fTop, AndroidUtilities.statusBarHeight + AndroidUtilities.dp(56) + topBulletinContainer.getHeight()) - fTop;
            topBulletinContainer.setTranslationY(-topBulletinContainer.getBottom() + fTop + dy);
        }
    }

    /**
     * After the base applies the overlay color, the window's navigation bar color is set to fully
     * transparent 0.
     */
    @Override
    public void setOverlayNavBarColor(int color) {
        super.setOverlayNavBarColor(color);
        AndroidUtilities.setNavigationBarColor(this, 0, false);
    }

    @Override
    public void show() {
        // Edge-to-edge is enabled before showing, and insets are re-requested afterwards so the
        // decor view dispatches them again.
        if (getWindow() != null) {
            AndroidUtilities.enableEdgeToEdge(getWindow());
        }

        super.show();

        int color = getSheetBackgroundColor();
        setOverlayNavBarColor(color);
        // Uses a light navigation bar when the background's perceived brightness exceeds 0.721.
        AndroidUtilities.setLightNavigationBar(this, AndroidUtilities.computePerceivedBrightness(color) > 0.721f);

        if (getWindow() != null) {
            getWindow().getDecorView().requestApplyInsets();
        }
    }
}
