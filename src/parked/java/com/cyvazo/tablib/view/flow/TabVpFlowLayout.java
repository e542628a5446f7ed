/*
 * A tab strip built on IndicatorLayout that keeps the selected tab, an animated indicator and an
 * optional ViewPager or ViewPager2 in step. Tab clicks move the indicator and scroll any pager
 * with animation, refreshSelection re-applies currentIndex without animation, and layout clamps
 * currentIndex to the last child. The pagers come from applyTabConfig and are bound to the
 * indicator when a style or custom action is set, so the config must be applied before those calls
 * for binding to happen. The selection indices survive recreation in a Bundle that wraps the
 * parent's saved state.
 */
package com.cyvazo.tablib.view.flow;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import flowconfig.FlowIndicatorStyle;
import flowconfig.FlowTabConfig;

import flowlayout.IndicatorLayout;

import pageindicator.AnimatedIndicator;

public class TabVpFlowLayout extends IndicatorLayout {

    /**
     * Either pager, both or neither may be set; each non-null one is driven.
     */
    public ViewPager viewPager;
    public ViewPager2 viewPager2;
    public TabVpFlowLayout(Context context) {
        super(context);
    }

    public TabVpFlowLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onTabSelected(View v, int position) {
        super.onTabSelected(v, position);

        // previousIndex is recorded before currentIndex changes so that the indicator can animate
        // from the old tab.
        previousIndex = currentIndex;
        currentIndex = position;
        animatedIndicator.setSmoothScroll(previousIndex,currentIndex);
        if (viewPager != null){
            // Passing true makes the pager scroll smoothly to the page.
            viewPager.setCurrentItem(position,true);
        }

        if (viewPager2 != null){
            viewPager2.setCurrentItem(position,true);
        }
    }

    @Override
    public void applyTabConfig(FlowTabConfig config) {
        super.applyTabConfig(config);
        // With a null config, only the superclass handles the call.
        if (config == null) {
            return;
        }
        // A pager is replaced only when the config supplies one, so an earlier pager is otherwise
        // kept.
        if (config.getViewPager2() != null) {
            this.viewPager2 = config.getViewPager2();
        }
        if (config.getViewPager() != null) {
            this.viewPager = config.getViewPager();
        }
        // The index is taken from the config even when no pager is set.
        currentIndex = config.getIndex();
    }

    @Override
    public void refreshSelection() {
        super.refreshSelection();

        animatedIndicator.updateSelection(previousIndex,currentIndex);
        if (null != viewPager){
            // Passing false jumps to the page without animation, as fits a refresh rather than a
            // tap.
            viewPager.setCurrentItem(currentIndex,false);
        }
        if (null != viewPager2){
            viewPager2.setCurrentItem(currentIndex,false);
        }
        // getChildAt returns null for an index out of range, which the check skips.
        View view = getChildAt(currentIndex);
        if (view != null){
            setChildSelected(view,false);
        }

   }


    @Override
    public IndicatorLayout setIndicatorStyle(FlowIndicatorStyle style) {
        // The indicator is bound only when it has no pager yet, so repeated style changes do not
        // bind again.
        if (viewPager != null && animatedIndicator.getViewPager() == null){
            animatedIndicator.bindViewPager(viewPager);
        }

        if (viewPager2 != null && animatedIndicator.getViewPager2() == null) {
            animatedIndicator.bindViewPager2(viewPager2);
        }
        return super.setIndicatorStyle(style);
    }



    /**
     * 外界设置设置默认值
     */
     public IndicatorLayout setCurrentIndex(int index){
         // Only stores the index; the indicator and pagers are not updated until a later refresh
         // or layout. Returning this allows chaining.
         currentIndex = index;
         return this;
     }


    /**
     * Moves the indicator straight to index and then calls release on it; the pagers are not
     * moved.
     */
    public void setSelectedIndex(int index) {
        previousIndex = currentIndex;
        currentIndex = index;
        animatedIndicator.updateSelection(previousIndex,currentIndex);
        animatedIndicator.release();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        //超出边界，重新选择边界上的点
        int childCounts = getChildCount();
        // For example, with 3 children and currentIndex 5, the index becomes 2, the indicator
        // updates from 5 to 2 and a redraw is posted. With no children, nothing changes.
        if (childCounts > 0 && childCounts - 1 < currentIndex){
            int oldIndex = currentIndex;
            currentIndex = childCounts - 1;
            animatedIndicator.updateSelection(oldIndex,currentIndex);
            postInvalidate();
        }
    }

    /**
     * 恢复之前保存的状态
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        Parcelable parcelable = state;
        // Non-Bundle state goes to the superclass unchanged; the keys read here must match those
        // written in onSaveInstanceState.
        if (state instanceof Bundle){
            Bundle bundle = (Bundle) state;
            parcelable =  bundle.getParcelable("instancestatus");
            currentIndex = bundle.getInt("index");
            previousIndex = bundle.getInt("lastindex");
        }
        super.onRestoreInstanceState(parcelable);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        Parcelable superData = super.onSaveInstanceState();
        bundle.putParcelable("instancestatus",superData);

        // With a pager, the saved index is the pager's current page and previousIndex resets to 0;
        // otherwise the indicator's previous index is saved along with the current one.
        if (viewPager != null){
            currentIndex = viewPager.getCurrentItem();
            previousIndex = 0;
        } else if (viewPager2 != null) {
            currentIndex = viewPager2.getCurrentItem();
            previousIndex = 0;
        } else if (animatedIndicator != null){
            previousIndex = animatedIndicator.getPreviousIndex();
        }
        bundle.putInt("index",currentIndex);
        bundle.putInt("lastindex",previousIndex);

        return bundle;
    }

    @Override
    public void setCusAction(AnimatedIndicator action) {
        super.setCusAction(action);
        // After a custom action is set, the indicator is bound to any pager it lacks, as in
        // setIndicatorStyle.
        if (viewPager != null && animatedIndicator.getViewPager() == null){
            animatedIndicator.bindViewPager(viewPager);
        }
        if (viewPager2 != null && animatedIndicator.getViewPager2() == null){
            animatedIndicator.bindViewPager2(viewPager2);
        }
    }
}
