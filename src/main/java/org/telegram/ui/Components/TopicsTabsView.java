package org.telegram.ui.Components;

import android.content.Context;
import android.util.SparseArray;
import android.widget.FrameLayout;

import animator.FactorAnimator;

/**
 * A forum's topic tabs. Only the member its factor listener (TopicsTabsFactorListener) calls is
 * written yet.
 */
public class TopicsTabsView extends FrameLayout {

    /** The tabs' animated factors, by animator id. */
    public final SparseArray<Float> factors = new SparseArray<>();

    public TopicsTabsView(Context context) {
        super(context);
    }

    /** A factor of the tabs moved (TopicsTabsFactorListener): it is kept by animator id and the tabs draw again. */
    public static void onTabsFactorChanged(TopicsTabsView view, int id, float factor, float fraction, FactorAnimator animator) {
        view.factors.put(id, factor);
        view.invalidate();
    }
}
