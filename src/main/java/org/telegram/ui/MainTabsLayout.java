package org.telegram.ui;

import android.content.Context;
import android.util.SparseArray;
import android.widget.FrameLayout;

import animator.FactorAnimator;

/**
 * The bar of MainTabsActivity's tabs. Only the tabs' animated factors, driven by
 * MainTabsFactorListener, are written yet.
 */
public class MainTabsLayout extends FrameLayout {

    /** Each tab's animated factor (its selection), by animator id. */
    public final SparseArray<Float> tabFactors = new SparseArray<>();

    public MainTabsLayout(Context context) {
        super(context);
    }

    /** A tab's animator moved: the tab takes the new factor and the bar is drawn again. */
    public static void onTabFactorChanged(MainTabsLayout layout, int id, float factor, float fraction, FactorAnimator animator) {
        layout.tabFactors.put(id, factor);
        layout.invalidate();
    }
}
