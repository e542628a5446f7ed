/*
 * Popup window that wraps any content in a full-size AnchorPopupView, remembers an anchor view and
 * its params, and animates in and out with an ActionBarPopupWindowLayout found in that content.
 * The public showAtLocation and showAsDropDown overrides do nothing, so the window appears only
 * through showAtAnchor or showCentered, which call the parent's showAtLocation on the anchor's
 * root view. setContentView builds or reuses the wrapper, which dismisses the popup when tapped.
 * Only one animator runs at a time: each start or dismiss ends the previous one first.
 */
package app.ui2

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.lanmerex.compatible.popupwindow.SummaryRequester
import java.lang.ref.WeakReference
import app.ui2.SkinHelper
import org.telegram.messenger.AndroidUtilities
import org.telegram.ui.ActionBar.ActionBarPopupWindow
import org.telegram.ui.ActionBar.ActionBarPopupWindow.ActionBarPopupWindowLayout

class SkinPopupWindow(view: View?, w: Int, h: Int) : SummaryRequester(view, w, h) {
	private var contentView: AnchorPopupView? = null
	/**
	 * Held weakly so an open popup does not keep the anchor alive; passed on to the wrapper when
	 * it exists or is created.
	 */
	private var anchorRef: WeakReference<View>? = null
	private var contentListener: AnchorPopupView.AnchorParams? = null

	private var animator: AnimatorSet? = null

	fun showAtAnchor(anchor: View, params: AnchorPopupView.AnchorParams?, gravity: Int = Gravity.NO_GRAVITY) {
		anchorRef = WeakReference(anchor)
		contentListener = params
		// If the wrapper does not exist yet, getOrCreateContentView later reads the stored anchor
		// and params.
		contentView?.setAnchor(anchorRef, params)
		super.showAtLocation(anchor.rootView, gravity, 0, 0)
	}

	fun setContentTint(tint: Int?) {
		if (tint == null) {
			contentView?.setColorFilter(null)
		} else {
			// SRC_IN keeps the content's alpha and replaces its colour with the tint.
			contentView?.setColorFilter(PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_IN))
		}
	}

	fun getOrCreateContentView(context: Context): AnchorPopupView {
		val popup = contentView
		if (popup != null) return popup
		val created = AnchorPopupView(context)
		SkinHelper.bindInflaterToView(LayoutInflater.from(context), created)
		// -1 is MATCH_PARENT, so the wrapper covers the whole popup.
		created.layoutParams = ViewGroup.LayoutParams(-1, -1)
		created.setAnchor(anchorRef, contentListener)
		contentView = created
		return created
	}

	fun showCentered(anchor: View, params: AnchorPopupView.AnchorParams?) {
		anchorRef = WeakReference(anchor)
		contentListener = params
		contentView?.setAnchor(anchorRef, params)
		super.showAtLocation(anchor.rootView, Gravity.CENTER, 0, 0)
	}

	fun dismissNow() {
		try {
			// Any exception from the parent's dismiss is swallowed.
			super.dismiss()
		} catch (_: Throwable) {
		}
	}

	override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
	}

	override fun showAsDropDown(anchor: View?) {
	}

	override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int) {
	}

	override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int, gravity: Int) {
	}

	override fun dimBehind(amount: Float) {
		// Expects the popup to be attached, so that its root view carries window layout params to
		// add the dim flag to.
		val container = getContentView().rootView
		val wm = getContentView().context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
		val layoutParams = container.layoutParams as WindowManager.LayoutParams
		layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
		layoutParams.dimAmount = amount
		wm.updateViewLayout(container, layoutParams)
	}

	override fun dismiss(animate: Boolean) {
		setFocusable(false)
		dismissDim()
		if (animator != null) {
			// Ending jumps a running animation to its final state and runs its end listener.
			animator!!.end()
		}
		if (animationEnabled && animate) {
			var contentViewTmp = getContentView() as ViewGroup?
			var animatingLayout: ActionBarPopupWindowLayout? = null
			if (contentViewTmp != null) {
				if (contentViewTmp is ActionBarPopupWindowLayout) {
					animatingLayout = contentViewTmp
				} else {
					// Looks only one level down and keeps the last matching child.
					var a = 0
					val n = contentViewTmp.childCount
					while (a < n) {
						if (contentViewTmp.getChildAt(a) is ActionBarPopupWindowLayout) {
							animatingLayout = contentViewTmp.getChildAt(a) as ActionBarPopupWindowLayout
						}
						a++
					}
				}
			}
			if (animatingLayout != null) {
				// Moves the content 5dp down when the layout was shown from bottom, 5dp up
				// otherwise, while fading it to transparent over 150 ms; the real dismiss waits
				// for the end.
				animator = AnimatorSet()
				(animator as AnimatorSet).playTogether(
					ObjectAnimator.ofFloat(
						contentViewTmp, View.TRANSLATION_Y, AndroidUtilities.dp(if (animatingLayout.shownFromBottom) 5f else -5f).toFloat()
					),
					ObjectAnimator.ofFloat(contentViewTmp, View.ALPHA, 0.0f)
				)
				(animator as AnimatorSet).duration = 150
				(animator as AnimatorSet).addListener(object : AnimatorListenerAdapter() {
					override fun onAnimationEnd(animation: Animator) {
						animator = null
						setFocusable(false)
						dismissNow()
						contentViewTmp?.alpha = 1f
						contentViewTmp?.translationY = 0f
					}
				})
				(animator as AnimatorSet).start()
				return
			}
		}
		// Reached when animation is off or no ActionBarPopupWindowLayout was found.
		dismissNow()
	}

	override fun dismiss() {
		// Plain dismiss always takes the animated path when animations are enabled.
		dismiss(true)
	}

	fun dismissDim() {
		val container = getContentView().rootView
		val wm = getContentView().context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
		if (container.layoutParams == null || container.layoutParams !is WindowManager.LayoutParams) return
		val p = container.layoutParams as WindowManager.LayoutParams
		try {
			if ((p.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
				p.flags = p.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
				p.dimAmount = 0f
				wm.updateViewLayout(container, p)
			}
		} catch (ignored: Exception) {
		}
	}

	override fun launchStartAnimation() {
		if (animationEnabled) {
			if (animator != null) {
				animator!!.end()
			}
			var contentViewTmp = getContentView() as ViewGroup?
			var animatingLayout: ActionBarPopupWindowLayout? = null
			if (contentViewTmp != null) {
				if (contentViewTmp is ActionBarPopupWindowLayout) {
					animatingLayout = contentViewTmp
				} else {
					var a = 0
					val n = contentViewTmp.childCount
					while (a < n) {
						if (contentViewTmp.getChildAt(a) is ActionBarPopupWindowLayout) {
							animatingLayout = contentViewTmp.getChildAt(a) as ActionBarPopupWindowLayout
						}
						a++
					}
				}
			}
			if (animatingLayout != null) {
				animator = ActionBarPopupWindow.startAnimation(animatingLayout, false)
				// Also fades the wrapper's background in from 0 to 255 through its setBgAlpha
				// setter, which ObjectAnimator finds by the property name.
				if (contentView != null) {
					(animator as AnimatorSet).playTogether(
						ObjectAnimator.ofInt(
							contentView, "BgAlpha", 0, 255
						)
					)
				}
				(animator as AnimatorSet).addListener(object : Animator.AnimatorListener {
					override fun onAnimationStart(animation: Animator) {}
					override fun onAnimationEnd(animation: Animator) {
						// Clears the field only if no newer animator replaced this one meanwhile.
						if (animation == animator) {
							animator = null
						}
					}

					override fun onAnimationCancel(animation: Animator) {}
					override fun onAnimationRepeat(animation: Animator) {}
				})
				(animator as AnimatorSet).start()
			}
		}
	}

	override fun setContentView(view: View?) {
		// Content cannot change while the popup is showing; a null view clears the wrapper's
		// content and the window's.
		if (isShowing) return
		if (view == null) {
			contentView?.setContent(null)
			super.setContentView(null)
			return
		}
		val context = view.context
		val container = getOrCreateContentView(context)
		container.setContent(view)
		container.setOnClickListener {
			if (isShowing) {
				dismiss()
			}
		}
		super.setContentView(container)
	}

	/** Colors the menu panel (the ActionBarPopupWindowLayout in the content), e.g. -1 for white. */
	fun setPopupBackground(color: Int) {
		val content = getContentView() ?: return
		findPanel(content)?.setBackgroundColor(color)
	}

	private fun findPanel(view: View): ActionBarPopupWindowLayout? {
		if (view is ActionBarPopupWindowLayout) return view
		if (view is ViewGroup) {
			for (i in 0 until view.childCount) {
				findPanel(view.getChildAt(i))?.let { return it }
			}
		}
		return null
	}
}
