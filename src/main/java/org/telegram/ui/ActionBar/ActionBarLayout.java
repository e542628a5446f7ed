package org.telegram.ui.ActionBar;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.telegram.messenger.FileLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The view that holds a stack of fragments and shows the last one: its action bar on top and its
 * view below.
 */
public class ActionBarLayout extends FrameLayout implements INavigationLayout {

    /** Puts the action bar at the top and the other children below it. */
    public static class LayoutContainer extends FrameLayout {

        public LayoutContainer(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int actionBarHeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof ActionBar && child.getVisibility() != GONE) {
                    child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    actionBarHeight = child.getMeasuredHeight();
                }
            }
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (!(child instanceof ActionBar)) {
                    measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, actionBarHeight);
                }
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int actionBarHeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof ActionBar && child.getVisibility() != GONE) {
                    actionBarHeight = child.getMeasuredHeight();
                    child.layout(0, 0, child.getMeasuredWidth(), actionBarHeight);
                }
            }
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (!(child instanceof ActionBar)) {
                    LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    int childTop = actionBarHeight + lp.topMargin;
                    child.layout(lp.leftMargin, childTop, lp.leftMargin + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
                }
            }
        }
    }

    private List<BaseFragment> fragmentsStack = new ArrayList<>();
    private final LayoutContainer containerView;
    private final boolean isMain;
    private boolean enableSlideExitFragment = true;
    private boolean paused;

    public ActionBarLayout(Context context, boolean main) {
        super(context);
        isMain = main;
        containerView = new LayoutContainer(context);
        addView(containerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public android.view.ViewGroup getView() {
        return this;
    }

    @Override
    public Activity getParentActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public List<BaseFragment> getFragmentStack() {
        return fragmentsStack;
    }

    @Override
    public void setFragmentStack(List<BaseFragment> stack) {
        fragmentsStack = stack;
        for (BaseFragment fragment : stack) {
            fragment.setParentLayout(this);
        }
        showLastFragment();
    }

    public boolean isMain() {
        return isMain;
    }

    /**
     * False for a layout whose fragments the user may not leave (the home's tab pages): Back then
     * closes none of them and reports nothing handled, so the layout's host may close instead.
     */
    public void setEnableSlideExitFragment(boolean enable) {
        enableSlideExitFragment = enable;
    }

    public boolean isEnableSlideExitFragment() {
        return enableSlideExitFragment;
    }

    /** Makes the fragment's views if needed and puts them into the container. */
    private void attachFragment(BaseFragment fragment) {
        fragment.setParentLayout(this);
        View view = fragment.fragmentView;
        if (view == null) {
            view = fragment.createView(getContext());
            fragment.fragmentView = view;
        }
        containerView.removeAllViews();
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            containerView.addView(view, new LayoutContainer.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (fragment.isSupportEdgeToEdge()) {
                fragment.requestInsets(view);
            }
        }
        ActionBar actionBar = fragment.actionBar;
        if (actionBar != null && actionBar.shouldAddToContainer()) {
            if (actionBar.getParent() instanceof ViewGroup) {
                ((ViewGroup) actionBar.getParent()).removeView(actionBar);
            }
            containerView.addView(actionBar);
        }
    }

    private void showLastFragment() {
        BaseFragment last = getLastFragment();
        if (last == null) {
            containerView.removeAllViews();
            return;
        }
        attachFragment(last);
    }

    @Override
    public boolean presentFragment(NavigationParams params) {
        BaseFragment fragment = params.fragment;
        if (fragment == null || fragmentsStack.contains(fragment) || !fragment.onFragmentCreate()) {
            return false;
        }
        BaseFragment previous = getLastFragment();
        fragment.setParentLayout(this);
        if (previous != null) {
            previous.onPause();
        }
        fragmentsStack.add(fragment);
        attachFragment(fragment);
        if (drawerLayoutContainer != null && drawerLayoutContainer.isDrawerOpened()) {
            // a screen opened from the drawer shows without it
            drawerLayoutContainer.closeDrawer(false);
        }
        fragment.onTransitionAnimationStart(true, false);
        if (!paused) {
            fragment.onResume();
        }
        fragment.onTransitionAnimationEnd(true, false);
        fragment.onBecomeFullyVisible();
        if (previous != null) {
            previous.onBecomeFullyHidden();
            if (params.removeLast) {
                fragmentsStack.remove(previous);
                previous.onFragmentDestroy();
                previous.setParentLayout(null);
            }
        }
        return true;
    }

    @Override
    public boolean addFragmentToStack(BaseFragment fragment, int position) {
        if (fragment == null || fragmentsStack.contains(fragment) || !fragment.onFragmentCreate()) {
            return false;
        }
        fragment.setParentLayout(this);
        if (position == -1 || position >= fragmentsStack.size()) {
            BaseFragment previous = getLastFragment();
            if (previous != null) {
                previous.onPause();
            }
            fragmentsStack.add(fragment);
            attachFragment(fragment);
            if (!paused) {
                fragment.onResume();
            }
        } else {
            fragmentsStack.add(position, fragment);
        }
        return true;
    }

    @Override
    public void removeFragmentFromStack(BaseFragment fragment) {
        int index = fragmentsStack.indexOf(fragment);
        if (index < 0) {
            return;
        }
        if (index == fragmentsStack.size() - 1) {
            closeLastFragment(false);
            return;
        }
        fragment.setRemovingFromStack(true);
        fragment.onPause();
        fragment.onFragmentDestroy();
        fragment.setParentLayout(null);
        fragmentsStack.remove(fragment);
    }

    @Override
    public void removeAllFragments() {
        while (!fragmentsStack.isEmpty()) {
            BaseFragment fragment = fragmentsStack.remove(fragmentsStack.size() - 1);
            fragment.onPause();
            fragment.onFragmentDestroy();
            fragment.setParentLayout(null);
        }
        containerView.removeAllViews();
    }

    @Override
    public boolean closeLastFragment(boolean animated) {
        if (fragmentsStack.size() <= 1) {
            return false;
        }
        BaseFragment current = fragmentsStack.get(fragmentsStack.size() - 1);
        BaseFragment previous = fragmentsStack.get(fragmentsStack.size() - 2);
        current.onBeginSlide();
        current.onTransitionAnimationStart(false, true);
        current.onPause();
        fragmentsStack.remove(current);
        current.onFragmentDestroy();
        current.setParentLayout(null);
        current.onTransitionAnimationEnd(false, true);
        attachFragment(previous);
        previous.onTransitionAnimationStart(true, true);
        if (!paused) {
            previous.onResume();
        }
        previous.onTransitionAnimationEnd(true, true);
        previous.onBecomeFullyVisible();
        return true;
    }

    @Override
    public boolean onBackPressed() {
        if (drawerLayoutContainer != null && drawerLayoutContainer.isDrawerOpened()) {
            // Back closes an open drawer before anything else
            drawerLayoutContainer.closeDrawer(false);
            return true;
        }
        BaseFragment last = getLastFragment();
        if (last == null) {
            return false;
        }
        ActionBar actionBar = last.actionBar;
        if (actionBar != null) {
            if (actionBar.isActionModeShowed()) {
                // a screen with a selection ends it itself (its onBackPressed handles Back); else the mode just closes
                if (last.onBackPressed()) {
                    actionBar.hideActionMode();
                }
                return true;
            }
            if (actionBar.isSearchFieldVisible()) {
                actionBar.closeSearchField();
                return true;
            }
        }
        // handled, or the screen closed itself on Back (it must not close the one under it too)
        if (!last.onBackPressed() || last.isFinished) {
            return true;
        }
        return enableSlideExitFragment && closeLastFragment(true);
    }

    @Override
    public void bringToFront(int index) {
        if (index < 0 || index >= fragmentsStack.size() - 1) {
            return;
        }
        BaseFragment current = getLastFragment();
        BaseFragment fragment = fragmentsStack.remove(index);
        if (current != null) {
            current.onPause();
            current.onBecomeFullyHidden();
        }
        fragmentsStack.add(fragment);
        attachFragment(fragment);
        if (!paused) {
            fragment.onResume();
        }
        fragment.onBecomeFullyVisible();
    }

    @Override
    public void rebuildAllFragmentViews(boolean last, boolean showLastAfter) {
        int size = last ? fragmentsStack.size() : fragmentsStack.size() - 1;
        for (int i = 0; i < size; i++) {
            BaseFragment fragment = fragmentsStack.get(i);
            fragment.clearViews();
            fragment.setParentLayout(this);
        }
        if (showLastAfter) {
            showLastFragment();
        }
    }

    /** Re-applies the theme colours of every fragment's descriptions. */
    public void notifyFragmentsThemeColorsChanged() {
        for (BaseFragment fragment : fragmentsStack) {
            try {
                fragment.onThemeColorsChanged();
                ArrayList<ThemeDescription> descriptions = fragment.getThemeDescriptions();
                if (descriptions == null) {
                    continue;
                }
                for (ThemeDescription description : descriptions) {
                    if (description != null) {
                        description.applyColor(fragment.getResourceProvider());
                    }
                }
            } catch (Exception e) {
                FileLog.e(e);
            }
        }
    }

    @Override
    public void onResume() {
        if (!paused) {
            return;
        }
        paused = false;
        BaseFragment last = getLastFragment();
        if (last != null) {
            last.onResume();
        }
    }

    @Override
    public void onPause() {
        if (paused) {
            return;
        }
        paused = true;
        BaseFragment last = getLastFragment();
        if (last != null) {
            last.onPause();
        }
    }

    private DrawerLayoutContainer drawerLayoutContainer;

    @Override
    public DrawerLayoutContainer getDrawerLayoutContainer() {
        return drawerLayoutContainer;
    }

    @Override
    public void setDrawerLayoutContainer(DrawerLayoutContainer container) {
        drawerLayoutContainer = container;
    }

    /** Holds a preview's menu over the preview; it lives in the container, so it goes with the preview. */
    private FrameLayout previewMenuHolder;
    /** A touch went down while the preview showed: its lift is a tap on the preview. */
    private boolean previewTapStarted;

    /**
     * Opens the fragment as a preview: it shows like any fragment, marked as a preview, with the
     * menu (may be null) at the bottom over it. Back or finishPreviewFragment closes it.
     */
    @Override
    public boolean presentFragmentAsPreviewWithMenu(BaseFragment fragment, View menu) {
        if (fragment == null) {
            return false;
        }
        fragment.inPreviewMode = true;
        if (!presentFragment(new NavigationParams(fragment))) {
            fragment.inPreviewMode = false;
            return false;
        }
        if (menu != null) {
            if (menu.getParent() instanceof ViewGroup) {
                ((ViewGroup) menu.getParent()).removeView(menu);
            }
            previewMenuHolder = new FrameLayout(getContext());
            previewMenuHolder.addView(menu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL));
            containerView.addView(previewMenuHolder, new LayoutContainer.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return true;
    }

    @Override
    public boolean isInPreviewMode() {
        BaseFragment last = getLastFragment();
        return last != null && last.inPreviewMode;
    }

    @Override
    public void finishPreviewFragment() {
        if (isInPreviewMode()) {
            closeLastFragment(true);
        }
    }

    /** A tap on a preview that allows it (outside its menu) makes it a full screen: the menu goes. */
    @Override
    public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
        BaseFragment last = getLastFragment();
        if (ev.getAction() == android.view.MotionEvent.ACTION_DOWN) {
            // the finger that long-pressed to open the preview lifts without a tap on it
            previewTapStarted = isInPreviewMode();
        }
        if (ev.getAction() == android.view.MotionEvent.ACTION_UP && previewTapStarted && isInPreviewMode() && last.allowExpandPreviewByClick) {
            View menu = previewMenuHolder != null && previewMenuHolder.getParent() == containerView ? previewMenuHolder.getChildAt(0) : null;
            if (menu == null || ev.getY() < menu.getTop() + previewMenuHolder.getTop() + containerView.getTop()) {
                last.inPreviewMode = false;
                if (previewMenuHolder != null) {
                    containerView.removeView(previewMenuHolder);
                    previewMenuHolder = null;
                }
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
