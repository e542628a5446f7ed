/*
 * Lays out a right-aligned horizontal row of action bar items and animates items as they appear,
 * disappear and move. Each child view is wrapped in a Slot. On every layout, the slots that are
 * currently visible are passed to a ListAnimator, and applySlots turns the animator's entries into
 * translationX, alpha and scale on each view. A view being hidden keeps its place until the
 * animator no longer holds it, and only then is it actually hidden. The animated total width plus
 * padding is exposed as a pill width to the parent bar, which is invalidated on every change.
 * skipNextAnimation makes the first layout, and any layout after a hide or with animations
 * disabled, snap into place instead of animating.
 */
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import animator.ListAnimator;

import lifecycle.ContactsAdapter;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.Components.CubicBezierInterpolator;
import org.telegram.ui.Components.RLottieDrawable;

public class SimpleActionBarMenu extends LinearLayout {
    /**
     * The map holds one Slot per child view. onViewAdded and onViewRemoved keep it in step with
     * the children.
     */
    private final HashMap<View, Slot> slots = new HashMap<>();
    /**
     * This is a scratch list that onLayout refills on every pass before handing it to the
     * animator.
     */
    private final ArrayList<Slot> visibleSlots = new ArrayList<>();
    final boolean isActionMode;
    private final ListAnimator listAnimator = new ListAnimator(list -> onSlotsChanged(), CubicBezierInterpolator.EASE_OUT_QUINT, 380);
    final SimpleActionBar parentBar;
    /**
     * It starts true so the first layout places items without animating.
     */
    private boolean skipNextAnimation = true;

    public SimpleActionBarMenu(Context context, SimpleActionBar parentBar, boolean isActionMode) {
        super(context);
        this.parentBar = parentBar;
        this.isActionMode = isActionMode;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    }

    private void applySlots() {
        for (Slot slot : slots.values()) {
            // The inAnimator flags are cleared first so that after the loop only slots the
            // animator still tracks are marked. onLayout relies on this to find views that must be
            // hidden now.
            slot.inAnimator = false;
        }
        float rightEdge = getWidth() - getPaddingRight();
        float maxRight = listAnimator.getMetadata().getTotalWidth();
        // Items shrink when the pill is narrower than 46dp, and the scale is capped at 1.
        float pillScale = Math.min(1, getPillWidth() / AndroidUtilities.dp(46));
        // Slots are laid out from the right edge according to their animated positions
        for (ListAnimator.Entry entry : listAnimator) {
            Slot slot = (Slot) entry.item;
            View view = slot.view;
            LinearLayout.LayoutParams lp = (LayoutParams) view.getLayoutParams();
            RectF bounds = entry.getRectF();
            slot.inAnimator = true;
            // This places the entry's animated left edge relative to the right edge, minus the
            // view's real layout position. Taking the larger of the total width and the entry's
            // right keeps exiting entries beyond the total aligned. With a 300px width, no
            // padding, a total of 96 and an entry at 48..96, the margin edge lands at 252.
            view.setTranslationX(rightEdge - Math.max(maxRight, bounds.right) + bounds.left + lp.leftMargin - view.getLeft());
            slot.setVisibilityFactor(entry.getVisibility(), pillScale);
        }
    }

    private static int getSlotWidth(View view) {
        LinearLayout.LayoutParams lp = (LayoutParams) view.getLayoutParams();
        // The measured width is used unless the view has not been measured yet and has a fixed
        // positive layout width. Margins are added, so the -5dp margins on icon items turn a 48dp
        // icon into a 38dp slot.
        int width = view.getMeasuredWidth() > 0 || lp.width <= 0 ? view.getMeasuredWidth() : lp.width;
        return width + lp.leftMargin + lp.rightMargin;
    }

    /**
     * Menu items run their own hide handling. Any other view is simply set to GONE.
     */
    private static void hideSlotView(View view) {
        if (view instanceof SimpleActionBarMenuItem item) {
            item.onHideFinished();
        } else {
            view.setVisibility(GONE);
        }
    }

    private static boolean isSlotVisible(View view) {
        // A view counts as visible only if it is not GONE and, for a menu item, isItemShown
        // returns true, so an item being hidden already counts as hidden.
        return view.getVisibility() != GONE && !(view instanceof SimpleActionBarMenuItem item && !item.isItemShown());
    }

    private void onSlotsChanged() {
        applySlots();
        parentBar.invalidate();
    }

    public SimpleActionBarMenuItem addItem(int id, int icon) {
        return addItemAt(-1, id, icon, null, null, AndroidUtilities.dp(48), null);
    }

    public SimpleActionBarMenuItem addItemAt(int index, int id, int icon, CharSequence text, Drawable iconDrawable, int width, CharSequence contentDescription) {
        // The id is stored as the tag, and getItem finds the item by that tag.
        final SimpleActionBarMenuItem item = new SimpleActionBarMenuItem(getContext(), this, parentBar.getItemsBackgroundColor(isActionMode), parentBar.getItemsColor(isActionMode), text != null, parentBar.resourcesProvider);
        item.setTag(id);
        LinearLayout.LayoutParams lp;
        if (text != null) {
            item.textView.setText(text);
            // A width of 0 means wrap content. Text items get 6dp margins on each side.
            lp = new LinearLayout.LayoutParams(width == 0 ? LinearLayout.LayoutParams.WRAP_CONTENT : width, LinearLayout.LayoutParams.MATCH_PARENT);
            lp.leftMargin = lp.rightMargin = AndroidUtilities.dp(6);
        } else {
            // The Lottie animation comes first, then any other drawable, then the resource id. If
            // none is given, the icon stays empty.
            if (iconDrawable instanceof RLottieDrawable) {
                item.iconView.setAnimation((RLottieDrawable) iconDrawable);
            } else if (iconDrawable != null) {
                item.iconView.setImageDrawable(iconDrawable);
            } else if (icon != 0) {
                item.iconView.setImageResource(icon);
            }
            lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
            // Negative margins let neighbouring icon items overlap by 10dp in total.
            lp.leftMargin = lp.rightMargin = -AndroidUtilities.dp(5);
        }
        // An index of -1 appends the item at the end, which is the rightmost position.
        addView(item, index, lp);
        // A click opens the submenu if the item has one and the bar allows it, opens the search
        // field for a search item, and otherwise reports the id to the bar.
        item.setOnClickListener(v -> {
            if (item.hasSubMenu()) {
                if (parentBar.canOpenMenu()) item.toggleSubMenu();
            } else if (item.isSearchField()) {
                parentBar.openSearchField(true, true);
            } else {
                onItemClick(id);
            }
        });
        if (contentDescription != null) {
            item.setContentDescription(contentDescription);
        }
        return item;
    }

    public SimpleActionBarMenuItem addItemWithWidth(int id, int icon, int width) {
        return addItemAt(-1, id, icon, null, null, width, null);
    }

    public boolean canAnimateItems() {
        // An action-mode menu animates only while action mode is showing with a positive factor.
        // Any menu must also be laid out and have animations allowed by the bar.
        return isLaidOut() && parentBar.isAnimationsAllowed() && (!isActionMode || parentBar.isActionModeShowed() && parentBar.getActionModeFactor() > 0);
    }

    public void clearItems() {
        removeAllViews();
    }

    public SimpleActionBarMenuItem getItem(int id) {
        View view = findViewWithTag(id);
        if (view instanceof SimpleActionBarMenuItem)
            return (SimpleActionBarMenuItem) view;
        return null;
    }

    public float getPillWidth() {
        ListAnimator.Metadata lastState = listAnimator.getMetadata();
        // The width comes from the animator's current state, and the 8dp padding is scaled by the
        // total visibility so the padding shrinks away as items disappear.
        return lastState.getTotalWidth() + AndroidUtilities.dp(8) * lastState.getTotalVisibility();
    }

    public float getTargetPillWidth() {
        float tgtWidth = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (isSlotVisible(child)) {
                tgtWidth += getSlotWidth(child);
            }
        }
        // The target is computed from the children's present visibility, with no animation. Two
        // 38dp icon slots give 76 + 8 = 84dp, and no visible items give 0 without padding.
        return tgtWidth > 0 ? tgtWidth + AndroidUtilities.dp(8) : 0f;
    }

    public void hideAllPopupMenus() {
        int count = getChildCount();
        for (int j = 0; j < count; j++) {
            View child = getChildAt(j);
            if (child instanceof ActionBarMenuItem) {
                ((ActionBarMenuItem) child).closeSubMenu();
            }
        }
    }

    public void onItemClick(int id) {
        parentBar.onItemClick(id);
    }

    public void onItemShownChanged(boolean isShown) {
        // Hiding an item, or running with animations disallowed, makes the next layout snap
        // instead of animating.
        if (!isShown || !parentBar.isAnimationsAllowed()) {
            skipNextAnimation = true;
        }
        requestLayout();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Visible slots are collected in child order, so the animator sees them left to right.
        visibleSlots.clear();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            Slot slot = slots.get(child);
            if (slot != null && isSlotVisible(child)) {
                visibleSlots.add(slot);
            }
        }
        // The reset animates only when no skip is pending and the view is already laid out, and
        // the pending skip is used up here.
        listAnimator.reset(visibleSlots, !skipNextAnimation && isLaidOut());
        skipNextAnimation = false;
        applySlots();
        count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            Slot slot = slots.get(child);
            // A view that is hidden but not yet GONE and no longer held by the animator, for
            // example after a reset without animation, is hidden right away.
            if (slot != null && !slot.inAnimator && child.getVisibility() != GONE && !isSlotVisible(child)) {
                hideSlotView(child);
            }
        }
        parentBar.invalidate();
    }

    public void onMenuButtonPressed() {
        int count = getChildCount();
        for (int a = 0; a < count; a++) {
            View child = getChildAt(a);
            // Only the first visible item that has a submenu is toggled.
            if (child instanceof ActionBarMenuItem && child.getVisibility() == VISIBLE) {
                ActionBarMenuItem item = (ActionBarMenuItem) child;
                if (item.hasSubMenu()) {
                    item.toggleSubMenu();
                    break;
                }
            }
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        slots.put(child, new Slot(child));
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        slots.remove(child);
    }

    public void updateItemsColors() {
        int menuItemsColor = parentBar.getItemsColor(isActionMode);
        int menuItemsBackgroundColor = parentBar.getItemsBackgroundColor(isActionMode);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof ActionBarMenuItem) {
                ActionBarMenuItem item = (ActionBarMenuItem) child;
                item.setIconColor(menuItemsColor);
                TextView textView = item.textView;
                if (textView != null) {
                    textView.setTextColor(menuItemsColor);
                }
                item.setBackground(Theme.createSelectorDrawable(menuItemsBackgroundColor, item.textView != null ? 5 : 1));
            }
        }
    }

    public SimpleActionBarMenuItem addItem(int id, int icon, Theme.ResourcesProvider provider) {
        return addItem(id, icon);
    }

    public SimpleActionBarMenuItem addItemWithWidth(int id, int icon, int width, CharSequence contentDescription) {
        return addItemAt(-1, id, icon, null, null, width, contentDescription);
    }

    public SimpleActionBarMenuItem addItem(int id, Drawable iconDrawable) {
        return addItemAt(-1, id, 0, null, iconDrawable, AndroidUtilities.dp(48), null);
    }

    public SimpleActionBarMenuItem addItemWithWidth(int id, Drawable iconDrawable, int width, CharSequence contentDescription) {
        return addItemAt(-1, id, 0, null, iconDrawable, width, contentDescription);
    }

    public SimpleActionBarMenuItem addItem(int id, CharSequence text) {
        return addItemAt(-1, id, 0, text, null, 0, null);
    }

    /**
     * Slot wraps a child view so ListAnimator can measure it and track it. Equality and the hash
     * use the view's identity, so the same view is matched as the same entry across resets.
     */
    public static class Slot implements ListAnimator.Measurable, ContactsAdapter {
        boolean inAnimator;
        private float visibilityFactor = 1;
        private float pillScale = 1;
        private float baseAlpha = 1;
        final View view;

        public Slot(View view) {
            this.view = view;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof Slot && ((Slot) obj).view == view;
        }

        @Override
        public int getHeight() {
            return view.getMeasuredHeight();
        }

        @Override
        public int getSpacingEnd(boolean isLast) {
            return animator.MeasurableHelper.getSpacingEnd(this, isLast);
        }

        @Override
        public int getSpacingStart(boolean isFirst) {
            return animator.MeasurableHelper.getSpacingStart(this, isFirst);
        }

        @Override
        public int getWidth() {
            return getSlotWidth(view);
        }

        @Override
        public int hashCode() {
            return view.hashCode();
        }

        @Override
        public void performDestroy() {
            // Only a view that is still meant to be hidden is hidden here. Its alpha and scale go
            // back to full so a later show starts from its normal look.
            if (!isSlotVisible(view)) {
                hideSlotView(view);
                setVisibilityFactor(1, 1);
            }
        }

        public void setVisibilityFactor(float visibilityFactor, float pillScale) {
            float prev = this.visibilityFactor;
            // An unchanged call returns early so that baseAlpha is not captured again partway
            // through a fade.
            if (prev == visibilityFactor && this.pillScale == pillScale) return;
            // The view's own alpha is captured when it leaves full visibility, so fading
            // multiplies it instead of overwriting it.
            if (prev == 1) {
                baseAlpha = view.getAlpha();
            }
            this.visibilityFactor = visibilityFactor;
            this.pillScale = pillScale;
            view.setAlpha(baseAlpha * visibilityFactor);
            // The scale is the smaller of the visibility lerp and the pill scale. For example,
            // visibility 0.5 gives 0.8, so a pill scale of 0.7 wins.
            pillScale = Math.min(AndroidUtilities.lerp(0.6f, 1, visibilityFactor), pillScale);
            view.setScaleX(pillScale);
            view.setScaleY(pillScale);
        }
    }
}
