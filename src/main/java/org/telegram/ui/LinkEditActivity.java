package org.telegram.ui;

import android.os.Bundle;

import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.SlideChooseView;

/**
 * Edit of a chat's invite link: how long it stays valid and how many may join by it. Only the
 * choices its handlers (LinkEditSlideCallback, LinkExpirySlideCallback, LinkEditThemeDelegate)
 * report are written yet; nothing opens this screen so far.
 */
public class LinkEditActivity extends BaseFragment {

    /** Valid for 1 hour, 1 day, 1 week or without end (0), in seconds. */
    public static final int[] EXPIRE_PERIODS = {3600, 86400, 7 * 86400, 0};
    /** 1, 10 or 100 joins, or without limit (0). */
    public static final int[] USAGE_LIMITS = {1, 10, 100, 0};

    public int expireDate;
    public int usageLimit;
    public SlideChooseView usesChooseView;
    public SlideChooseView timeChooseView;

    public LinkEditActivity(Bundle args) {
        super(args);
    }

    /** The uses chooser moved to option i: the link admits that many joins. */
    public static void onSlideOptionSelected(LinkEditActivity activity, int i) {
        activity.usageLimit = USAGE_LIMITS[Math.max(0, Math.min(i, USAGE_LIMITS.length - 1))];
    }

    /** The time chooser moved to option i: the link ends that long from now (0: never). */
    public static void onExpirySlideOptionSelected(LinkEditActivity activity, int i) {
        int period = EXPIRE_PERIODS[Math.max(0, Math.min(i, EXPIRE_PERIODS.length - 1))];
        activity.expireDate = period == 0 ? 0 : activity.getConnectionsManager().getCurrentTime() + period;
    }

    /** A theme colour was set: the choosers and the page are drawn again in the new colours. */
    public static void onThemeColorSet(LinkEditActivity activity) {
        if (activity.fragmentView != null) {
            activity.fragmentView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
        }
        if (activity.usesChooseView != null) {
            activity.usesChooseView.invalidate();
        }
        if (activity.timeChooseView != null) {
            activity.timeChooseView.invalidate();
        }
    }
}
