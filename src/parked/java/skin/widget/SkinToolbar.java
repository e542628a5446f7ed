/*
 * Toolbar that keeps the resource ids behind its title color, subtitle color and navigation icon,
 * so it can resolve them again through SkinEngine and SkinDrawables whenever the skin changes. The
 * constructor collects those ids from XML and applies them once. applySkin repeats the three apply
 * methods after SkinHelper's background tint. setNavigationIcon(int) keeps the stored icon id
 * current, so a later skin change uses the icon set in code rather than the XML one.
 */
package skin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.Toolbar;

import app.resid.AttrIds;
import app.resid.StyleableIds;

import skinres.SkinDrawables;
import skinres.SkinEngine;

/**
 * 支持换肤的 {@link androidx.appcompat.widget.Toolbar}.
 *
 */
public class SkinToolbar extends Toolbar implements SkinSupportable {

    /**
     * Handles background and tint skinning; it is null while the superclass constructor runs,
     * because it is assigned only after super returns.
     */
    public SkinHelper skinHelper;

    /**
     * Resource ids to resolve again on every skin change; 0 means nothing to apply, and the
     * matching apply method then leaves the current value alone.
     */
    public int titleColorRes = 0;
    public int subtitleColorRes = 0;
    public int navigationIconRes = 0;

    public SkinToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, AttrIds.toolbarStyle);
    }

    public SkinToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        skinHelper = new SkinHelper(this);
        skinHelper.loadFromAttributes(attrs, defStyleAttr);

        TypedArray skinTypedArray = context.obtainStyledAttributes(
                attrs,
                StyleableIds.toolbar,
                defStyleAttr,
                0
        );

        navigationIconRes = skinTypedArray.getResourceId(StyleableIds.toolbarNavigationIcon, 0);

        // The text appearance styles are read only to reach their textColor; the style ids
        // themselves are not kept.
        int titleStyleRes = skinTypedArray.getResourceId(StyleableIds.toolbarTitleTextAppearance, 0);
        int subtitleStyleRes = skinTypedArray.getResourceId(StyleableIds.toolbarSubtitleTextAppearance, 0);
        skinTypedArray.recycle();

        // The appearance color is only a fallback: it is read first and replaced below when the
        // toolbar sets titleTextColor directly, so when both are present the direct attribute
        // wins.
        if (titleStyleRes != 0) {
            TypedArray typedArray = context.obtainStyledAttributes(titleStyleRes, StyleableIds.textAppearance);
            titleColorRes = typedArray.getResourceId(StyleableIds.textAppearanceTextColor, 0);
            typedArray.recycle();
        }

        if (subtitleStyleRes != 0) {
            TypedArray typedArray = context.obtainStyledAttributes(subtitleStyleRes, StyleableIds.textAppearance);
            subtitleColorRes = typedArray.getResourceId(StyleableIds.textAppearanceTextColor, 0);
            typedArray.recycle();
        }

        // The same attributes are read a second time because the first array was already recycled
        // before the appearance styles were looked up.
        skinTypedArray = context.obtainStyledAttributes(attrs, StyleableIds.toolbar, defStyleAttr, 0);

        // hasValue stops an absent attribute from resetting a color taken from the text appearance
        // back to 0.
        if (skinTypedArray.hasValue(StyleableIds.toolbarTitleTextColor)) {
            titleColorRes = skinTypedArray.getResourceId(StyleableIds.toolbarTitleTextColor, 0);
        }

        if (skinTypedArray.hasValue(StyleableIds.toolbarSubtitleTextColor)) {
            subtitleColorRes = skinTypedArray.getResourceId(StyleableIds.toolbarSubtitleTextColor, 0);
        }

        skinTypedArray.recycle();

        // Applying here means the first draw already uses the skinned values.
        applyTitleColor();
        applySubtitleColor();
        applyNavigationIcon();
    }

    @Override
    public void setBackgroundResource(@DrawableRes int resId) {
        super.setBackgroundResource(resId);
        // Covers calls that arrive from the superclass constructor, before skinHelper is assigned.
        if (skinHelper != null) {
            skinHelper.setBackgroundResource(resId);
        }
    }

    @Override
    public void setNavigationIcon(@DrawableRes int resId) {
        // The superclass loads the icon normally; the id is then stored and the icon reloaded
        // through SkinDrawables, so the skinned drawable shows now and after later skin changes.
        super.setNavigationIcon(resId);
        this.navigationIconRes = resId;
        applyNavigationIcon();
    }

    public final void applyTitleColor() {
        // The checked id is stored back, so if ResourceIdChecker.check returns 0 the field stays 0
        // and every later apply skips it too.
        titleColorRes = ResourceIdChecker.check(titleColorRes);
        if (titleColorRes != 0) {
            setTitleTextColor(SkinEngine.getColor(getContext(), titleColorRes));
        }
    }

    public final void applySubtitleColor() {
        subtitleColorRes = ResourceIdChecker.check(subtitleColorRes);
        if (subtitleColorRes != 0) {
            setSubtitleTextColor(SkinEngine.getColor(getContext(), subtitleColorRes));
        }
    }

    public final void applyNavigationIcon() {
        navigationIconRes = ResourceIdChecker.check(navigationIconRes);
        if (navigationIconRes != 0) {
            // This calls the Drawable overload, not the int override above, so it never loops back
            // into setNavigationIcon(int).
            setNavigationIcon(SkinDrawables.getDrawable(getContext(), navigationIconRes));
        }
    }

    @Override
    public void applySkin() {
        if (skinHelper != null) {
            skinHelper.applyViewBackgroundTintSkin();
        }
        applyTitleColor();
        applySubtitleColor();
        applyNavigationIcon();
    }
}
