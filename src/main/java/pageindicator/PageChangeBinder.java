/*
 * Forwards page-change events from either a ViewPager or a ViewPager2 into three abstract
 * callbacks, so subclasses handle both pager types through one set of methods. bindViewPager and
 * bindViewPager2 store the pager and register an inner listener whose methods call
 * onPageSelected2, onPageScrolled2 and onScrollStateChanged. Both binders return this, so calls
 * can be chained.
 */
package pageindicator;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

public abstract class PageChangeBinder {
    public ViewPager2 viewPager2;
    public ViewPager viewPager;
    public ViewPager2Listener pager2Listener;
    private ViewPagerListener pagerListener;

    /**
     * Set by release; release does not unregister any listener.
     */
    public boolean released = false;

    public void release() {
        released = true;
    }

    public abstract void onPageSelected2(int position);

    public abstract void onPageScrolled2(int position, float positionOffset, int positionOffsetPixels);

    public abstract void onScrollStateChanged(int state);

    public ViewPager getViewPager() {
        return viewPager;
    }

    public ViewPager2 getViewPager2() {
        return viewPager2;
    }


    public PageChangeBinder bindViewPager(ViewPager viewPager) {
        if (viewPager != null) {
            if (this.viewPager != null && this.pagerListener != null) {
                this.viewPager.removeOnPageChangeListener(pagerListener);
            }
            this.viewPager = viewPager;
            // Each call registers a fresh ViewPagerListener on the given pager.
            this.pagerListener = new ViewPagerListener();
            this.viewPager.addOnPageChangeListener(pagerListener);
        }
        return this;
    }

    public PageChangeBinder bindViewPager2(ViewPager2 viewPager2) {
        if (viewPager2 != null) {
            // The previously stored callback is removed from the previously bound pager, so rebinding
            // replaces the callback rather than adding a second one.
            if (this.viewPager2 != null && this.pager2Listener != null) {
                this.viewPager2.unregisterOnPageChangeCallback(pager2Listener);
            }
            this.viewPager2 = viewPager2;
            this.pager2Listener = new ViewPager2Listener();
            this.viewPager2.registerOnPageChangeCallback(pager2Listener);
        }
        return this;
    }

    /**
     * An inner, non-static class, so each event reaches the enclosing binder's abstract methods
     * with its arguments unchanged.
     */
    public class ViewPagerListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            onPageScrolled2(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            onPageSelected2(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            onScrollStateChanged(state);
        }
    }

    /**
     * The ViewPager2 counterpart, which passes the same three events through to the same outer
     * methods.
     */
    public class ViewPager2Listener extends ViewPager2.OnPageChangeCallback {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            onPageScrolled2(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            onPageSelected2(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            onScrollStateChanged(state);
        }
    }

}
