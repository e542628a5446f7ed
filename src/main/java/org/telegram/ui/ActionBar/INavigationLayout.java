package org.telegram.ui.ActionBar;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * A stack of fragments shown one at a time: the last one is on screen, back closes it.
 */
public interface INavigationLayout {

    /** A new layout for the activity. */
    static INavigationLayout create(Context context, boolean main) {
        return new ActionBarLayout(context, main);
    }

    /** How to present a fragment. */
    class NavigationParams {

        public BaseFragment fragment;
        public boolean removeLast;
        public boolean noAnimation;
        public boolean checkPresentFromDelegate = true;

        public NavigationParams(BaseFragment fragment) {
            this.fragment = fragment;
        }

        public NavigationParams setRemoveLast(boolean removeLast) {
            this.removeLast = removeLast;
            return this;
        }

        public NavigationParams setNoAnimation(boolean noAnimation) {
            this.noAnimation = noAnimation;
            return this;
        }
    }

    android.view.ViewGroup getView();

    Activity getParentActivity();

    List<BaseFragment> getFragmentStack();

    /** Makes the layout show and manage the given list (shared by reference). */
    void setFragmentStack(List<BaseFragment> stack);

    boolean presentFragment(NavigationParams params);

    default boolean presentFragment(BaseFragment fragment) {
        return presentFragment(new NavigationParams(fragment));
    }

    default boolean presentFragment(BaseFragment fragment, boolean removeLast) {
        return presentFragment(new NavigationParams(fragment).setRemoveLast(removeLast));
    }

    default boolean presentFragment(BaseFragment fragment, boolean removeLast, boolean forceWithoutAnimation) {
        return presentFragment(new NavigationParams(fragment).setRemoveLast(removeLast).setNoAnimation(forceWithoutAnimation));
    }

    /** Puts the fragment at the given index without showing it (at the end it becomes the shown one). */
    boolean addFragmentToStack(BaseFragment fragment, int position);

    default boolean addFragmentToStack(BaseFragment fragment) {
        return addFragmentToStack(fragment, -1);
    }

    void removeFragmentFromStack(BaseFragment fragment);

    default void removeFragmentFromStack(int index) {
        List<BaseFragment> stack = getFragmentStack();
        if (index >= 0 && index < stack.size()) {
            removeFragmentFromStack(stack.get(index));
        }
    }

    void removeAllFragments();

    /** Closes the shown fragment and shows the one below; false when it is the only one. */
    boolean closeLastFragment(boolean animated);

    default boolean closeLastFragment() {
        return closeLastFragment(true);
    }

    /** Passes back to the shown fragment; false when nothing was left to close. */
    boolean onBackPressed();

    default BaseFragment getLastFragment() {
        List<BaseFragment> stack = getFragmentStack();
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** The shown fragment, or the one below it while the shown one is finishing. */
    default BaseFragment getSafeLastFragment() {
        List<BaseFragment> stack = getFragmentStack();
        for (int i = stack.size() - 1; i >= 0; i--) {
            BaseFragment fragment = stack.get(i);
            if (fragment != null && !fragment.isFinishing() && !fragment.isRemovingFromStack()) {
                return fragment;
            }
        }
        return null;
    }

    /** Moves the fragment at index to the top of the stack and shows it. */
    void bringToFront(int index);

    /** The index of the last fragment of the class in the stack, or -1. */
    default int findTargetFragmentIndex(Class<?> clazz) {
        List<BaseFragment> stack = getFragmentStack();
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (clazz.isInstance(stack.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /** Drops the views of all fragments (or all but the last) so that they are made anew. */
    void rebuildAllFragmentViews(boolean last, boolean showLastAfter);

    void onResume();

    void onPause();

    /** Whether a fragment is being opened or closed right now; this layout switches at once. */
    default boolean isTransitionAnimationInProgress() {
        return false;
    }

    default boolean isInPreviewMode() {
        return false;
    }

    default boolean isLayersLayout() {
        return false;
    }

    /**
     * Shows a state text (for example "Connecting") in place of the title of every fragment in
     * the stack, with an action for a tap on it; a null title shows their titles again.
     */
    default void setTitleOverlayText(String title, int titleId, Runnable action) {
        for (BaseFragment fragment : getFragmentStack()) {
            ActionBar actionBar = fragment.getActionBar();
            if (actionBar != null) {
                actionBar.setTitleOverlayText(title, titleId, action);
            }
        }
    }

    /** The drawer container that holds this layout, or null when it has none. */
    default DrawerLayoutContainer getDrawerLayoutContainer() {
        return null;
    }

    default void setDrawerLayoutContainer(DrawerLayoutContainer container) {
    }

    /**
     * Progress (0..1) of a running theme switch. Theme switches are instant here
     * (Theme.isAnimatingColor is false), so a switch is always complete.
     */
    default float getThemeAnimationValue() {
        return 1f;
    }

    /**
     * The layer above every fragment where overlays (such as an in-place scanner) are added; the
     * layout's own view when that is a FrameLayout, else null.
     */
    default android.widget.FrameLayout getOverlayContainerView() {
        return getView() instanceof android.widget.FrameLayout ? (android.widget.FrameLayout) getView() : null;
    }

    /** Shows the fragment over the current one as a preview, with the menu (may be null) under it. */
    default boolean presentFragmentAsPreviewWithMenu(BaseFragment fragment, View menu) {
        return presentFragment(new NavigationParams(fragment));
    }

    /** Closes the preview shown on top, if any. */
    default void finishPreviewFragment() {
    }

    /**
     * Whether the action buttons are drawn above the dim around a preview. Previews here cover the
     * whole layout with no dim, so there is nothing to lift.
     */
    default void setHighlightActionButtons(boolean highlight) {
    }
}
