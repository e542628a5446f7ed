package org.telegram.ui.ActionBar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.lanmerex.slidemenu.SlideMenuView;

import org.telegram.messenger.AndroidUtilities;

/**
 * Holds the fragment stack (the parent action bar layout) and a drawer that slides in from the
 * left over it. While the drawer is open a dim covers the stack; a tap on the dim closes it.
 */
public class DrawerLayoutContainer extends FrameLayout {

    private static final long DURATION = 250;

    private INavigationLayout parentActionBarLayout;
    private View drawerLayout;
    private final View dimView;
    private boolean drawerOpened;
    private ObjectAnimator animator;

    public DrawerLayoutContainer(Context context) {
        super(context);
        dimView = new View(context);
        dimView.setBackgroundColor(Color.argb(0x66, 0, 0, 0));
        dimView.setVisibility(GONE);
        dimView.setOnClickListener(v -> closeDrawer(false));
        addView(dimView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The stack under the drawer; it learns this container, so its fragments can open the drawer. */
    public void setParentActionBarLayout(INavigationLayout layout) {
        parentActionBarLayout = layout;
        if (layout != null) {
            layout.setDrawerLayoutContainer(this);
            View view = layout.getView();
            if (view != null && view.getParent() == null) {
                addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
    }

    public INavigationLayout getParentActionBarLayout() {
        return parentActionBarLayout;
    }

    /** Puts the view in as the drawer, closed, above the dim. */
    public void setDrawerLayout(View layout) {
        if (drawerLayout != null) {
            removeView(drawerLayout);
        }
        drawerLayout = layout;
        layout.setVisibility(INVISIBLE);
        layout.setTranslationX(-drawerWidth());
        addView(layout, new LayoutParams(drawerWidth(), LayoutParams.MATCH_PARENT));
    }

    public View getDrawerLayout() {
        return drawerLayout;
    }

    /** At most 320dp, and always leaving a 56dp strip of the stack visible. */
    private int drawerWidth() {
        int screen = getResources().getDisplayMetrics().widthPixels;
        return Math.min(AndroidUtilities.dp(320), screen - AndroidUtilities.dp(56));
    }

    public boolean isDrawerOpened() {
        return drawerOpened;
    }

    /** Slides the drawer in; fast skips the animation. */
    public void openDrawer(boolean fast) {
        if (drawerLayout == null) {
            return;
        }
        drawerOpened = true;
        if (drawerLayout instanceof SlideMenuView) {
            ((SlideMenuView) drawerLayout).onResume();
        }
        drawerLayout.setVisibility(VISIBLE);
        dimView.setVisibility(VISIBLE);
        moveDrawer(0, fast);
    }

    /** Slides the drawer out; fast skips the animation. */
    public void closeDrawer(boolean fast) {
        if (drawerLayout == null) {
            return;
        }
        if (drawerOpened && drawerLayout instanceof SlideMenuView) {
            ((SlideMenuView) drawerLayout).onPause();
        }
        drawerOpened = false;
        dimView.setVisibility(GONE);
        moveDrawer(-drawerWidth(), fast);
    }

    private void moveDrawer(float target, boolean fast) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (fast) {
            finishMove(target);
            return;
        }
        if (!drawerOpened && drawerLayout.getVisibility() != VISIBLE) {
            finishMove(target);
            return;
        }
        animator = ObjectAnimator.ofFloat(drawerLayout, View.TRANSLATION_X, target);
        animator.setDuration(DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    finishMove(target);
                }
            }
        });
        animator.start();
    }

    private void finishMove(float target) {
        animator = null;
        drawerLayout.setTranslationX(target);
        drawerLayout.setVisibility(drawerOpened ? VISIBLE : INVISIBLE);
    }
}
