package org.telegram.ui.Components;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.SeekBar;

/**
 * Lets accessibility services read and step a seek bar whose progress is a float from 0 to 1:
 * scrolling forward or backward moves it by getDelta() and hands the new value to setProgress.
 */
public abstract class FloatSeekBarAccessibilityDelegate extends View.AccessibilityDelegate {

    public abstract float getProgress();

    public abstract void setProgress(float progress);

    protected float getDelta() {
        return 0.05f;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        onInitializeAccessibilityNodeInfoInternal(host, info);
    }

    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        if (super.performAccessibilityAction(host, action, args)) {
            return true;
        }
        return performAccessibilityActionInternal(host, action, args);
    }

    /**
     * The bar's node info for another view that stands for it (a cell that hides the bar from
     * accessibility and exposes it itself): only the seek bar parts, without the host's own.
     */
    public void onInitializeAccessibilityNodeInfoInternal(View host, AccessibilityNodeInfo info) {
        info.setClassName(SeekBar.class.getName());
        float progress = getProgress();
        if (progress > 0) {
            info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD);
        }
        if (progress < 1) {
            info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD);
        }
        info.setRangeInfo(AccessibilityNodeInfo.RangeInfo.obtain(AccessibilityNodeInfo.RangeInfo.RANGE_TYPE_FLOAT, 0f, 1f, progress));
    }

    /** Steps the bar for such a standing-in view; false for actions other than scrolling. */
    public boolean performAccessibilityActionInternal(View host, int action, Bundle args) {
        float step;
        if (action == AccessibilityNodeInfo.ACTION_SCROLL_FORWARD) {
            step = getDelta();
        } else if (action == AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD) {
            step = -getDelta();
        } else {
            return false;
        }
        setProgress(Math.max(0f, Math.min(1f, getProgress() + step)));
        return true;
    }
}
