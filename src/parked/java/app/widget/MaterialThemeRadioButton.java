/*
 * Radio button that can tint its button from theme colors for four enabled and checked
 * combinations. The constructor wraps the context with a theme overlay, applies an explicit
 * buttonTint if the style has one, and stores the useMaterialThemeColors flag. onAttachedToWindow
 * applies the theme tint only when that flag is set and no tint is present, so an explicit
 * buttonTint wins. The tint list is built on first use and cached.
 */
package app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.internal.ThemeEnforcement;

import res.Attrs;
import res.Styleables;
import res.Styles;

import resources.ColorStateHelper;

import theme.ThemeOverlay;

import colors.ThemeColors;

public class MaterialThemeRadioButton extends AppCompatRadioButton {
    private static final int defStyleRes = Styles.radioButton;

    /**
     * Rows pair by index with the colors array in getMaterialThemeColorsTintList; ColorStateList
     * takes the first row matching the view's state.
     */
    private static final int[][] checkedStates = new int[][]{
            new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked},
            new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}
    };

    private ColorStateList tintList;
    private boolean useMaterialThemeColors;

    public MaterialThemeRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, Attrs.radioButtonStyle);
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Built once; later calls return the same list.
        if (tintList == null) {
            int colorControlActivated =
                    ThemeColors.resolveColor(
                            this, Attrs.colorControlActivated);

            int colorOnSurface =
                    ThemeColors.resolveColor(this, Attrs.colorOnSurface);

            int colorSurface =
                    ThemeColors.resolveColor(this, Attrs.colorSurface);

            // Enabled and checked uses colorControlActivated at 1.0, enabled and unchecked
            // colorOnSurface at 0.54, and both disabled rows colorOnSurface at 0.38, each
            // composited with colorSurface.
            int[] colors =
                    new int[]{
                            ThemeColors.compositeColor(colorSurface, colorControlActivated, 1.0f),
                            ThemeColors.compositeColor(colorSurface, colorOnSurface, 0.54f),

                            ThemeColors.compositeColor(colorSurface, colorOnSurface, 0.38f),

                            ThemeColors.compositeColor(colorSurface, colorOnSurface, 0.38f)
                    };

            tintList = new ColorStateList(checkedStates, colors);
        }

        return tintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Skipped when a tint already exists, for example one set from buttonTint in the
        // constructor.
        if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;

        if (useMaterialThemeColors) {
            CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            // Turning the flag off removes any tint, including one that came from buttonTint.
            CompoundButtonCompat.setButtonTintList(this, null);
        }
    }

    public MaterialThemeRadioButton(Context context, AttributeSet attrs, int styleAttr) {
        // The overlay has to be applied in the super call, so getContext() below returns the
        // wrapped context used to read attributes.
        super(ThemeOverlay.wrap(context, attrs, styleAttr, defStyleRes), attrs, styleAttr);

        Context context2 = getContext();

        TypedArray a =
                ThemeEnforcement.obtainStyledAttributes(
                        context2, attrs, Styleables.RadioButton, styleAttr, defStyleRes);

        if (a.hasValue(Styleables.RadioButton_buttonTint)) {
            ColorStateList colorStateList =
                    ColorStateHelper.getColorStateList(
                            context2, a, Styleables.RadioButton_buttonTint);

            CompoundButtonCompat.setButtonTintList(this, colorStateList);
        }

        // The flag is only stored here; the tint is applied later in onAttachedToWindow.
        this.useMaterialThemeColors = a.getBoolean(Styleables.RadioButton_useMaterialThemeColors, false);
        // All values must be read before recycle, which returns the TypedArray for reuse.
        a.recycle();
    }
}
