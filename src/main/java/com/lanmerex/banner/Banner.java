package com.lanmerex.banner;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.lanmerex.banner.config.IndicatorConfig;
import com.lanmerex.banner.indicator.Indicator;

import java.util.List;

import banneradapter.BaseBannerAdapter;

/**
 * A carousel of banner pages (a ViewPager2 over a BaseBannerAdapter) with a page indicator. With
 * auto loop on it moves to the next page every loop time while attached, wrapping from the last
 * page to the first; getAutoPlayCount tells how many pages it has moved on by itself.
 */
public class Banner<T, BA extends BaseBannerAdapter<T, ?>> extends FrameLayout {

    private final ViewPager2 viewPager;
    private BA adapter;
    private Indicator indicator;
    private long loopTime = 3000L;
    private boolean autoLoop = true;
    private boolean attached;
    private long autoPlayCount;
    private int itemCount;

    private final Runnable loopTask = new Runnable() {
        @Override
        public void run() {
            if (!autoLoop || adapter == null || adapter.getItemCount() <= 1) {
                return;
            }
            int next = (viewPager.getCurrentItem() + 1) % adapter.getItemCount();
            viewPager.setCurrentItem(next, true);
            autoPlayCount++;
            postDelayed(this, loopTime);
        }
    };

    public Banner(Context context) {
        super(context);
        viewPager = new ViewPager2(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (adapter != null && indicator != null) {
                    indicator.onPageSelected(adapter.getRealPosition(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // on the copies at either end, jump to the page they copy
                if (state == ViewPager2.SCROLL_STATE_IDLE && adapter != null && adapter.isLoop()) {
                    int position = viewPager.getCurrentItem();
                    if (position == 0) {
                        viewPager.setCurrentItem(adapter.getRealCount(), false);
                    } else if (position == adapter.getRealCount() + 1) {
                        viewPager.setCurrentItem(1, false);
                    }
                }
                if (indicator != null) {
                    indicator.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public Banner<T, BA> setAdapter(BA adapter) {
        this.adapter = adapter;
        viewPager.setAdapter(adapter);
        return this;
    }

    public BA getAdapter() {
        return adapter;
    }

    public Banner<T, BA> setIndicator(Indicator indicator) {
        if (this.indicator != null) {
            removeView(this.indicator.getIndicatorView());
        }
        this.indicator = indicator;
        addView(indicator.getIndicatorView(), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        applyIndicatorLayout();
        return this;
    }

    public Indicator getIndicator() {
        return indicator;
    }

    public Banner<T, BA> setLoopTime(long loopTime) {
        this.loopTime = loopTime;
        return this;
    }

    public Banner<T, BA> setAutoLoop(boolean autoLoop) {
        this.autoLoop = autoLoop;
        restartLoop();
        return this;
    }

    public long getAutoPlayCount() {
        return autoPlayCount;
    }

    public Banner<T, BA> setIndicatorSize(int normalWidth, int selectedWidth) {
        if (indicator != null) {
            indicator.getIndicatorConfig().setNormalWidth(normalWidth).setSelectedWidth(selectedWidth);
            indicator.getIndicatorView().requestLayout();
        }
        return this;
    }

    public Banner<T, BA> setIndicatorSpace(int space) {
        if (indicator != null) {
            indicator.getIndicatorConfig().setIndicatorSpace(space);
            indicator.getIndicatorView().requestLayout();
        }
        return this;
    }

    public Banner<T, BA> setIndicatorNormalColor(int color) {
        if (indicator != null) {
            indicator.getIndicatorConfig().setNormalColor(color);
            indicator.getIndicatorView().invalidate();
        }
        return this;
    }

    public Banner<T, BA> setIndicatorSelectedColor(int color) {
        if (indicator != null) {
            indicator.getIndicatorConfig().setSelectedColor(color);
            indicator.getIndicatorView().invalidate();
        }
        return this;
    }

    public Banner<T, BA> setIndicatorMargins(IndicatorConfig.Margins margins) {
        if (indicator != null) {
            indicator.getIndicatorConfig().setMargins(margins);
            applyIndicatorLayout();
        }
        return this;
    }

    public Banner<T, BA> setIndicatorGravity(int gravity) {
        if (indicator != null) {
            indicator.getIndicatorConfig().setGravity(gravity);
            applyIndicatorLayout();
        }
        return this;
    }

    private void applyIndicatorLayout() {
        IndicatorConfig config = indicator.getIndicatorConfig();
        LayoutParams lp = (LayoutParams) indicator.getIndicatorView().getLayoutParams();
        int horizontal = config.getGravity() == IndicatorConfig.LEFT ? Gravity.LEFT : config.getGravity() == IndicatorConfig.RIGHT ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        lp.gravity = Gravity.BOTTOM | horizontal;
        IndicatorConfig.Margins m = config.getMargins();
        lp.setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
        indicator.getIndicatorView().setLayoutParams(lp);
    }

    /** The banners to show (null: none); the carousel starts at the first. */
    public Banner<T, BA> setData(List<T> data) {
        if (adapter != null) {
            adapter.setDatas(data);
            viewPager.setCurrentItem(adapter.isLoop() ? 1 : 0, false);
        }
        return this;
    }

    /** How many banners the indicator shows dots for; the loop runs only with more than one. */
    public Banner<T, BA> setItemCount(int count) {
        itemCount = count;
        if (indicator != null) {
            indicator.onPageChanged(count, adapter == null ? 0 : adapter.getRealPosition(viewPager.getCurrentItem()));
            indicator.getIndicatorView().setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        }
        restartLoop();
        return this;
    }

    public int getItemCount() {
        return itemCount;
    }

    private void restartLoop() {
        removeCallbacks(loopTask);
        if (attached && autoLoop && itemCount > 1) {
            postDelayed(loopTask, loopTime);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        restartLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        removeCallbacks(loopTask);
    }
}
