/*
 * On each ValueAnimator update, calls VoIPFragment.onMarginAnimationUpdate. It passes the
 * fragment, three margin values and the MarginLayoutParams captured at construction, plus the
 * animator itself so the handler can read the current animated value.
 */
package org.telegram.ui;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

public final class VoIPFragmentAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final VoIPFragment fragment;
    public final int topMargin;
    public final int startMargin;
    public final int endMargin;
    public final ViewGroup.MarginLayoutParams params;

    /**
     * Takes endMargin before startMargin and topMargin; all three are ints, so passing them in a
     * different order compiles without error.
     */
    public VoIPFragmentAnimatorListener(VoIPFragment voIPFragment, int endMargin, int startMargin, int topMargin, ViewGroup.MarginLayoutParams marginLayoutParams) {
        this.fragment = voIPFragment;
        this.endMargin = endMargin;
        this.startMargin = startMargin;
        this.topMargin = topMargin;
        this.params = marginLayoutParams;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        VoIPFragment.onMarginAnimationUpdate(this.fragment, this.endMargin, this.startMargin, this.topMargin, this.params, valueAnimator);
    }
}
