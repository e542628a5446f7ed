/*
 * Connects views to the skin system. attachSkinSupport tags the view with a supportable, applies
 * it once, and registers it with SkinHelper through the view's LayoutInflater.
 * applyRippleBackground uses this to give a view a themed filled ripple background.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.View
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.Theme
import app.ui2.SkinHelper
import skin.widget.SkinSupportable

object SkinViewHelper {
	fun attachSkinSupport(view: View, skinCompatSupportable: SkinSupportable) {
        view.setTag(R.id.skin_support, skinCompatSupportable)
        // Applied at once so the view matches the current skin before any change.
        skinCompatSupportable.applySkin()

        val factory = LayoutInflater.from(view.context)
        SkinHelper.addSkinView(factory, skinCompatSupportable)
	}

	fun applyRippleBackground(view: View, radiusDp: Float = 8f) {
		// The lambda runs applyFilledRipple on every apply, rebuilding the ripple from the current
		// theme color.
		attachSkinSupport(view, SkinSupportable { applyFilledRipple(view, radiusDp) })
	}

	/**
	 * Lets Java call this method without INSTANCE.
	 */
	@JvmStatic
	fun applyFilledRipple(view: View, radiusDp: Float) {
		view.background = Theme.AdaptiveRipple.filledRectByKey(
			Theme.key_featuredStickers_addButton,
			radiusDp
		)
	}

	/** Runs block now and again on every skin change of the view. */
	fun bindSkinUpdate(view: View, block: () -> Unit) {
		attachSkinSupport(view, SkinSupportable { block() })
	}

	/** A pressable button: the themed filled ripple with the dialogs' 8dp corners. */
	fun applyPressEffect(view: View) {
		applyRippleBackground(view, 8f)
	}

	/** Runs block now and on every skin change, for a view that restyles itself (a badge with a themed background). */
	fun attachSkinViewDynamic(view: View, block: () -> Unit) {
		attachSkinSupport(view, SkinSupportable { block() })
	}

	/** Styles view now with block and again on every skin change (a bubble with a themed background). */
	fun applySkin(view: View, block: () -> Unit) {
		attachSkinSupport(view, SkinSupportable { block() })
	}
}
