/*
 * Gives views skin support. A SkinSupportable is stored on the view, applied once right away, and
 * installed as a factory on the inflater of the view's context. applyFilledRipple builds a
 * SkinSupportable that repaints an adaptive filled ripple background.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.View
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.Theme
import skin.factory.SkinFactoryInstaller
import skin.widget.SkinSupportable

object SkinHelper {
    fun installSkinAwareInflater(
        view: View,
        skinSupportable: SkinSupportable,
    ) {
        // Stored under R.id.skin_support so it can be found from the view later.
        view.setTag(R.id.skin_support, skinSupportable)
        skinSupportable.applySkin()
        SkinFactoryInstaller.installFactory(LayoutInflater.from(view.context), skinSupportable)
    }

    fun applyFilledRipple(
        specialColorKey: Int,
        view: View,
        radius: Float,
    ) {
        installSkinAwareInflater(
            view = view,
            skinSupportable = SkinSupportable {
                setAdaptiveFilledRipple(
                    view = view,
                    specialColorKey = specialColorKey,
                    radius = radius,
                )
            },
        )
    }

    fun setAdaptiveFilledRipple(
        view: View,
        specialColorKey: Int,
        radius: Float,
    ) {
        view.background = Theme.AdaptiveRipple.filledRectByKey(
            specialColorKey,
            radius,
        )
    }

    /** Registers a skinnable with the skin delegate of the screen that owns inflater. */
    fun addSkinView(inflater: LayoutInflater, skinSupportable: SkinSupportable) {
        SkinFactoryInstaller.installFactory(inflater, skinSupportable)
    }

    /** The same registration, for a holder or view that re-skins its own children. */
    fun bindInflater(inflater: LayoutInflater, skinSupportable: SkinSupportable) {
        SkinFactoryInstaller.installFactory(inflater, skinSupportable)
    }

    /**
     * Hooks a view that repaints itself (a SkinSupportable) into the skin delegate of the screen
     * that owns inflater, so a skin change reaches it; other views are left alone.
     */
    fun attachSkin(inflater: LayoutInflater, view: View) {
        if (view is SkinSupportable) {
            SkinFactoryInstaller.installFactory(inflater, view)
        }
    }

    /** The same hook as attachSkin, under the name other callers use. */
    fun applySkin(inflater: LayoutInflater, view: View) {
        attachSkin(inflater, view)
    }

    /** The same hook as attachSkin, for a view built in code before it joins its parent. */
    fun inflateInto(inflater: LayoutInflater, view: View) {
        attachSkin(inflater, view)
    }


    /** Runs callback on every skin change of the screen that owns inflater (screens re-tint their own views in it). */
    fun registerSkinCallback(inflater: LayoutInflater, callback: () -> Unit) {
        SkinFactoryInstaller.installFactory(inflater, SkinSupportable { callback() })
    }

    /** Registers a skinnable with the skin delegate of the screen that owns inflater; null is ignored. */
    @JvmStatic
    fun register(inflater: LayoutInflater, skinSupportable: SkinSupportable?) {
        if (skinSupportable != null) {
            SkinFactoryInstaller.installFactory(inflater, skinSupportable)
        }
    }

    /** The same hook as attachSkin, for a popup's wrapper view. */
    fun bindInflaterToView(inflater: LayoutInflater, view: View) {
        attachSkin(inflater, view)
    }

    /** The same hook as attachSkin for a view that may not exist yet; null is ignored. */
    @JvmName("applySkinOrNull")
    fun applySkin(inflater: LayoutInflater, view: View?) {
        if (view != null) {
            attachSkin(inflater, view)
        }
    }

    /** The same hook as attachSkin, for a view made in code before it joins a list. */
    fun bindSkin(inflater: LayoutInflater, view: View) {
        attachSkin(inflater, view)
    }

    /** Registers a skinnable (a view or a list decoration) with the skin delegate of the screen that owns inflater. */
    fun registerSkinView(inflater: LayoutInflater, skinSupportable: SkinSupportable) {
        SkinFactoryInstaller.installFactory(inflater, skinSupportable)
    }

    /** Runs callback on every skin change of the screen that owns inflater, under the name other callers use. */
    fun applyOnInflate(inflater: LayoutInflater, callback: () -> Unit) {
        registerSkinCallback(inflater, callback)
    }

    /** Runs callback on every skin change of the screen that owns inflater (as registerSkinCallback). */
    fun addSkinChangeListener(inflater: LayoutInflater, callback: () -> Unit) {
        registerSkinCallback(inflater, callback)
    }

    /** The same hook as attachSkin, under the name the settings rows use. */
    fun attachSkinnable(inflater: LayoutInflater, view: View) {
        attachSkin(inflater, view)
    }

    /** The same hook as attachSkin, for a header or spacer made in code. */
    fun attachView(inflater: LayoutInflater, view: View) {
        attachSkin(inflater, view)
    }

    /** Tints drawable (multiply) with colorRes of the current skin, again on every skin change of the screen that owns inflater. */
    fun bindDrawable(inflater: LayoutInflater, drawable: android.graphics.drawable.Drawable, colorRes: Int) {
        registerSkinCallback(inflater) {
            drawable.colorFilter = android.graphics.PorterDuffColorFilter(
                skin.support.content.res.SkinCompatResources.getColor(inflater.context, colorRes),
                android.graphics.PorterDuff.Mode.MULTIPLY
            )
        }
    }

    /** The same hook as attachSkin, for a view made in code while the screen is already shown. */
    fun skinViewDynamic(inflater: LayoutInflater, view: View) {
        attachSkin(inflater, view)
    }

    /** The same registration for a widget of the skin library (TimelineView is one): its applySkin runs on each skin change; null is ignored. */
    @JvmStatic
    fun register(inflater: LayoutInflater, skinCompatSupportable: skin.support.widget.SkinCompatSupportable?) {
        if (skinCompatSupportable != null) {
            SkinFactoryInstaller.installFactory(inflater, SkinSupportable { skinCompatSupportable.applySkin() })
        }
    }

    /** The downloads page's name for [bindDrawable]: a row background tinted with colorRes on every skin change. */
    fun applyBackgroundTint(inflater: LayoutInflater, drawable: android.graphics.drawable.Drawable, colorRes: Int) {
        bindDrawable(inflater, drawable, colorRes)
    }

    /** The search-service manage screen's name for [bindDrawable]. */
    fun registerTinted(inflater: LayoutInflater, drawable: android.graphics.drawable.Drawable, colorRes: Int) {
        bindDrawable(inflater, drawable, colorRes)
    }

    /** The same hook as attachSkin, for a card content view added to a reply preview. */
    fun applySkinTo(inflater: LayoutInflater, view: View) {
        attachSkin(inflater, view)
    }

    /** The shield screens' name for [bindDrawable]: a card background tinted with colorRes on every skin change. */
    fun applySkin(inflater: LayoutInflater, drawable: android.graphics.drawable.Drawable, colorRes: Int) {
        bindDrawable(inflater, drawable, colorRes)
    }

    /** The plan card's name for [bindDrawable]. */
    fun registerSkin(inflater: LayoutInflater, drawable: android.graphics.drawable.Drawable, colorRes: Int) {
        bindDrawable(inflater, drawable, colorRes)
    }

    /** Runs callback on every skin change of the screen that owns inflater (a list card re-tints its own background). */
    fun applySkin(inflater: LayoutInflater, callback: () -> Unit) {
        registerSkinCallback(inflater, callback)
    }

    /** The same hook as attachSkin, under the name the explore page's rows use. */
    fun attachInflater(inflater: LayoutInflater, view: View) {
        attachSkin(inflater, view)
    }

    /** [register] under the name the explore page's rows use. */
    fun registerSkin(inflater: LayoutInflater, skinSupportable: SkinSupportable) {
        register(inflater, skinSupportable)
    }

    /** The label manage screen's name for [bindDrawable]. */
    fun tintDrawable(inflater: LayoutInflater, drawable: android.graphics.drawable.Drawable, colorRes: Int) {
        bindDrawable(inflater, drawable, colorRes)
    }
}
