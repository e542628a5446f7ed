/*
 * Wraps a tab flow layout so its tab configuration can only be installed through initWithConfig,
 * then lets callers recolor the tabs later and passes skin changes on to an attached
 * SkinSupportable. initWithConfig raises the updatingTab flag, which opens the guarded
 * setTabConfig and OooOo0O overrides, and keeps the builder it was given. updateTabColors later
 * edits that builder, the inherited style and each child text view in place. onLayout refreshes
 * the slide indicator's bounds whenever the inherited selection index points at an existing child.
 */
package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cyvazo.tablib.view.flow.TabVpFlowLayout;

import app.ui.adapter.TabAdapter;
import app.ui.flow.FlowIndicatorStyle;
import app.ui.flow.FlowTabConfig;
import colortext.ColorTextView;
import pageindicator.AnimatedIndicator;
import skin.widget.SkinSupportable;

public abstract class SkinTabFlowLayout extends TabVpFlowLayout implements SkinSupportable {
    /**
     * Receiver of applySkin calls; while it is null, applySkin does nothing.
     */
    public SkinSupportable skinSupportable;
    public FlowTabConfig tabConfig;
    /**
     * True only between the first and last steps of initWithConfig; the guarded overrides ignore
     * every call while it is false.
     */
    public boolean updatingTab;
    /**
     * Builder last passed to initWithConfig; updateTabColors writes new colors into it and does
     * nothing while it is null.
     */
    public FlowTabConfig.FlowTabConfigBuilder currentTab;

    public SkinTabFlowLayout(Context context) {
        super(context);
    }

    public SkinTabFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Only applied while initWithConfig is running
    @Override
    public void setTabConfig(FlowTabConfig config) {
        if (this.updatingTab) {
            super.setTabConfig(config);
            // Only the first config to pass the guard is kept in tabConfig; later ones still reach
            // the superclass but leave this field as it was.
            if (this.tabConfig == null) {
                this.tabConfig = config;
            }
        }
    }

    @Override
    public void setAdapter(TabAdapter adapter) {
        super.setAdapter(adapter);
    }

    // Only forwarded while initWithConfig is running
    @Override
    public void OooOo0O(FlowTabConfig config, TabAdapter adapter) {
        if (this.updatingTab) {
            super.OooOo0O(config, adapter);
        }
    }

    public final void initWithConfig(FlowTabConfig.FlowTabConfigBuilder cfg, TabAdapter adapter) {
        this.updatingTab = true;
        // A null builder forwards a null config rather than building one.
        this.OooOo0O(cfg != null ? cfg.build() : null, adapter);
        // Stored after the call, so a later updateTabColors edits this same builder instance.
        this.currentTab = cfg;
        this.updatingTab = false;
    }

    public final void updateTabColors(int selectedTextColor, int unselectedTextColor, int indicatorColor) {
        AnimatedIndicator indicator = this.o0000o0;
        // Only a SlideChooseIndicator can be recolored here; any other indicator, or none, leaves
        // everything untouched.
        if (!(indicator instanceof SlideChooseIndicator)) return;


        FlowTabConfig.FlowTabConfigBuilder cfgBuilder = this.currentTab;

        if (cfgBuilder != null) {
            // The builder always takes both text colors, even -2, while the style below skips any
            // argument equal to -2 and keeps its current color.
            cfgBuilder.setSelectedColor(selectedTextColor);
            cfgBuilder.setUnselectedColor(unselectedTextColor);

            FlowIndicatorStyle style = this.o0000OoO;
            if (style != null) {
                if (style.indicatorColor != -2) {
                    this.invalidate();
                }

                if (selectedTextColor != -2) {
                    style.selectedColor = selectedTextColor;
                }
                if (unselectedTextColor != -2) {
                    style.unselectedColor = unselectedTextColor;
                }
                if (indicatorColor != -2) {
                    style.indicatorColor = indicatorColor;
                }

                SlideChooseIndicator slide = (SlideChooseIndicator) indicator;
                // The style fields are updated first, so the indicator receives the new colors
                // when the style is applied.
                slide.applyConfig(style);
                slide.restoreTextColors();

                // Children are matched to the selection by position: with three tabs and
                // selectIndex 1, child 1 gets the selected color and children 0 and 2 the
                // unselected one.
                int selectIndex = slide.getSelectedIndex();
                int count = this.getChildCount();
                for (int i = 0; i < count; ++i) {
                    View v = this.getChildAt(i);
                    if (i == selectIndex) {
                        // 选中
                        if (v instanceof ColorTextView) {
                            slide.setAnimationEnabled(true);
                            ColorTextView ctv = (ColorTextView) v;
                            // A selected ColorTextView takes its own change color instead of the
                            // style selected color.
                            int target = ctv.getChangeColor();
                            ctv.setTextColor(target);
                        } else if (v instanceof TextView) {
                            slide.setCentered(true);
                            int sel = style.selectedColor;
                            // A plain TextView keeps its current color while the style color is
                            // still -2.
                            if (sel != -2) {
                                ((TextView) v).setTextColor(sel);
                            }
                        }
                    } else {
                        // 未选中
                        if (v instanceof ColorTextView) {
                            ColorTextView ctv = (ColorTextView) v;
                            int unsel = style.unselectedColor;
                            if (unsel != -2) {
                                ctv.setTextColor(unsel);
                            }
                        } else if (v instanceof TextView) {
                            int unsel = style.unselectedColor;
                            if (unsel != -2) {
                                ((TextView) v).setTextColor(unsel);
                            }
                        }
                    }
                }

                this.invalidate();
            }
        }
    }

    @Override
    public void applySkin() {
        SkinSupportable sk = this.skinSupportable;
        if (sk != null) {
            sk.applySkin();
        }
    }

    public final SkinSupportable getSkinCompatSupportable() {
        return this.skinSupportable;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        AnimatedIndicator indicator = this.o0000o0;
        int count = this.getChildCount();
        int select = this.o0000oOO;
        // Bounds are refreshed only for a valid selection; with four children, an index of -1 or 4
        // skips the update.
        if (select >= 0 && select < count) {
            if (indicator instanceof SlideChooseIndicator) {
                ((SlideChooseIndicator) indicator).updateBounds();
            }
        }
    }

    public final void setSkinCompatSupportable(SkinSupportable so) {
        this.skinSupportable = so;
    }
}
