/*
 * Adds a full-size SwipeLayout to an activity's decor view and removes it again. attach returns
 * null when the decor is not a ViewGroup or already holds a view with LayoutIds.secondViewId.
 * detach looks up that id, clears the listener so touches pass straight through, and removes the
 * view.
 */
package swipe;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import app.res.ids.LayoutIds;

/**
 * The type Swipe attacher.
 */
public abstract class SwipeAttacher {

    /**
     * Attach swipe layout.
     *
     * @param activity the activity
     * @return the swipe layout
     */
    public static SwipeLayout attach(final Activity activity) {
        final View decor = activity.getWindow().getDecorView();

        ViewGroup decorChild;
        if (decor instanceof ViewGroup) {
            decorChild = (ViewGroup) decor;
            if (decorChild.findViewById(LayoutIds.secondViewId) != null) {
                return null;
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            final SwipeLayout swipeLayout = new SwipeLayout(activity);
            // Added as the decor's last child, so it sits on top of the existing content.
            decorChild.addView(swipeLayout, lp);
            return swipeLayout;
        }
        return null;
    }


    /**
     * Detach.
     *
     * @param activity the activity
     */
    public static void detach(final Activity activity) {
        final View decor = activity.getWindow().getDecorView();

        ViewGroup decorChild;
        if (decor instanceof ViewGroup) {
            decorChild = (ViewGroup) decor;
            final SwipeLayout swipeLayout = decorChild.findViewById(LayoutIds.secondViewId);
            if (swipeLayout != null) {
                swipeLayout.setSwipeListener(null);
                decorChild.removeView(swipeLayout);
            }
        }
    }
}
