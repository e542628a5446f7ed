/*
 * A tab flow layout that passes tab configuration to its parent only while selectTab is running,
 * and that can recolor its tabs at runtime. selectTab raises the updatingTab flag, builds a config
 * from the item, forwards it through OooOo0O, records the item and lowers the flag. OooOo0O and
 * setTabConfig drop any call made while the flag is down. updateColors writes new colors into the
 * selected item and the inherited Oooo0oo config, pushes them to the Oooo adapter when it is a
 * TabIndicator, then repaints the child text views. Skin application is delegated to an optional
 * SkinCompatSupportable supplied from outside.
 */
package app.download;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cyvazo.tablib.view.flow.TabVpFlowLayout;

import app.tabconfig.TabConfig;
import app.tabconfig.TabColorConfig;
import app.tabwidget.ColorChangeTextView;
import app.tabaction.SkinPagerAdapter;
import app.tabadapter.TabAdapter;
import app.skin.SkinCompatSupportable;

public abstract class SkinTabFlowLayout extends TabVpFlowLayout implements SkinCompatSupportable {
    /**
     * True only inside selectTab; it opens the guards in OooOo0O and setTabConfig.
     */
    private boolean updatingTab;
    /**
     * The first config that setTabConfig accepts; later accepted configs do not replace it.
     */
    private TabConfig tabConfig;
    private SkinCompatSupportable skinSupportable;
    /**
     * The item last passed to selectTab, possibly null; updateColors does nothing while it is
     * null.
     */
    private TabConfig.TabItem selectedItem;

    public SkinTabFlowLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SkinTabFlowLayout(Context context) {
        super(context);
    }

    @Override
    public void OooOo0O(TabConfig tabConfig, TabAdapter tabAdapter) {
        // Configs that do not come through selectTab are dropped here.
        if (!updatingTab) {
            return;
        }
        super.OooOo0O(tabConfig, tabAdapter);
    }

    /**
     * The flag is set before the call so the guarded overrides accept it. A null item forwards a
     * null config.
     */
    public final void selectTab(TabConfig.TabItem tabItem, TabAdapter tabAdapter) {
        updatingTab = true;
        TabConfig config;
        if (tabItem == null) {
            config = null;
        } else {
            config = tabItem.build();
        }
        OooOo0O(config, tabAdapter);
        selectedItem = tabItem;
        updatingTab = false;
    }

    /**
     * i is the selected color, i2 the unselected color and i3 the indicator color. -2 leaves the
     * matching Oooo0oo field unchanged, but the item receives i and i2 as given. For example,
     * (RED, -2, BLUE) changes the selected and indicator colors and keeps the unselected one.
     */
    public final void updateColors(int i, int i2, int i3) {
        SkinPagerAdapter skinPagerAdapter = Oooo;
        if (!(skinPagerAdapter instanceof TabIndicator)) {
            return;
        }
        TabConfig.TabItem tabItem = selectedItem;
        if (tabItem == null) {
            return;
        }
        tabItem.setSelectedColor(i);
        tabItem.setUnselectedColor(i2);
        // If this config is null, the item's colors are already updated but nothing is redrawn.
        TabColorConfig tabColorConfig = Oooo0oo;
        if (tabColorConfig == null) {
            return;
        }
        // This tests the indicator color before i3 is applied.
        if (tabColorConfig.indicatorColor != -2) {
            invalidate();
        }
        if (i != -2) {
            tabColorConfig.selectedColor = i;
        }
        if (i2 != -2) {
            Oooo0oo.unselectedColor = i2;
        }
        if (i3 != -2) {
            Oooo0oo.indicatorColor = i3;
        }
        TabIndicator tabIndicator = (TabIndicator) skinPagerAdapter;
        tabIndicator.setColorConfig(tabColorConfig);
        tabIndicator.refresh();
        int currentIndex = tabIndicator.getCurrentIndex();
        int childCount = getChildCount();
        // The child at the indicator's current index takes the selected color. ColorChangeTextView
        // children take their own change color. Other text children take the unselected color,
        // skipped when it is -2.
        for (int i4 = 0; i4 < childCount; i4++) {
            View childAt = getChildAt(i4);
            if (i4 == currentIndex) {
                if (childAt instanceof ColorChangeTextView) {
                    tabIndicator.setColorChangeTextMode(true);
                    ColorChangeTextView textView = (ColorChangeTextView) childAt;
                    textView.setTextColor(textView.getChangeColor());
                } else if (childAt instanceof TextView) {
                    tabIndicator.setTextColorMode(true);
                    int i5 = tabColorConfig.selectedColor;
                    if (i5 != -2) {
                        ((TextView) childAt).setTextColor(i5);
                    }
                }
            } else if (childAt instanceof ColorChangeTextView) {
                ColorChangeTextView textView2 = (ColorChangeTextView) childAt;
                textView2.setTextColor(textView2.getChangeColor());
            } else if (childAt instanceof TextView) {
                int i6 = tabColorConfig.unselectedColor;
                if (i6 != -2) {
                    ((TextView) childAt).setTextColor(i6);
                }
            }
        }
        invalidate();
    }

    @Override
    public void applySkin() {
        // This is a no-op until setSkinCompatSupportable supplies a delegate.
        if (skinSupportable != null) {
            skinSupportable.applySkin();
        }
    }

    public final SkinCompatSupportable getSkinCompatSupportable() {
        return skinSupportable;
    }

    @Override
    protected void onLayout(boolean z, int i, int i2, int i3, int i4) {
        super.onLayout(z, i, i2, i3, i4);
        SkinPagerAdapter skinPagerAdapter = Oooo;
        int childCount = getChildCount();
        int i5 = OoooOO0;
        // An out-of-range index, such as -1, skips repositioning the indicator.
        if (i5 >= 0 && i5 < childCount && (skinPagerAdapter instanceof TabIndicator)) {
            ((TabIndicator) skinPagerAdapter).updateIndicatorPosition();
        }
    }

    @Override
    public void setAdapter(TabAdapter tabAdapter) {
        super.setAdapter(tabAdapter);
    }

    public final void setSkinCompatSupportable(SkinCompatSupportable skinCompatSupportable) {
        skinSupportable = skinCompatSupportable;
    }

    @Override
    public void setTabConfig(TabConfig tabConfig) {
        // The same guard as OooOo0O applies.
        if (!updatingTab) {
            return;
        }
        super.setTabConfig(tabConfig);
        if (this.tabConfig == null) {
            this.tabConfig = tabConfig;
        }
    }
}
