/*
 * Shows a popup whose content is wrapped in a full-window LanmerexPopupWindowRoot, which places
 * the bubble next to an anchor view and draws its background and arrow. setContentView hands
 * content to the root, which is created once; showAtAnchor records the anchor and shows the window
 * over the anchor's root view, and the other show methods do nothing. The enter and exit
 * animations share windowAnimatorSet, and a running one is ended before a new one starts. Both
 * animations look for an ActionBarPopupWindowLayout as the content or one of its direct children,
 * and skip animating when there is none. Dismissal also clears any window dim set by dimBehind.
 */
package com.lanmerex.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.lanmerex.compatible.popupwindow.BaseActionBarPopupWindow
import com.lanmerex.widget.LanmerexPopupWindowRoot.AnchorParams
import java.lang.ref.WeakReference
import org.telegram.messenger.AndroidUtilities
import org.telegram.ui.ActionBar.ActionBarPopupWindow
import org.telegram.ui.ActionBar.ActionBarPopupWindow.ActionBarPopupWindowLayout
import skin.support.app.SkinCompatDelegate

class LanmerexPopupWindow : BaseActionBarPopupWindow {

    /**
     * Holds the running enter or exit animation, or null. Ending it runs its end listener, so an
     * exit fade that is cut short still dismisses the window.
     */
    private var windowAnimatorSet: AnimatorSet? = null

    /**
     * Created by getRootView on first use and reused for every later content view.
     */
    private var root: LanmerexPopupWindowRoot? = null

    /**
     * A weak reference, so the popup does not keep the anchor alive. getRootView also hands it to
     * a root created after showAtAnchor.
     */
    private var anchorViewRef: WeakReference<View>? = null

    private var anchorParams: AnchorParams? = null

    /**
     * setContentView may be called before or after this. An existing root gets the anchor here,
     * and a root created later picks up the stored reference. The window is centered over the
     * anchor's root view, and the root itself places the bubble relative to the anchor.
     */
    fun showAtAnchor(anchor: View, anchorParams: AnchorParams? = null) {
        this.anchorViewRef = WeakReference(anchor)
        this.anchorParams = anchorParams
        root?.setAnchorViewRef(anchorViewRef, anchorParams)
        super.showAtLocation(anchor.rootView, Gravity.CENTER, 0, 0)
    }

    override fun setContentView(contentView: View?) {
        // Calls are ignored while the popup is showing, so content cannot be swapped under a
        // visible popup.
        if (isShowing) return
        if (contentView == null) {
            root?.setContent(null)
            super.setContentView(null)
        } else {
            val context = contentView.context
            // The root becomes the window's content and fills it. Any tap the content does not
            // consume reaches this listener and dismisses the popup.
            getRootView(context).apply {
                setContent(contentView)
                setOnClickListener {
                    if (isShowing) {
                        dismiss()
                    }
                }
                super.setContentView(this)
            }
        }
    }

    // 只通过 showAtAnchor 显示，其余显示方式不做任何事
    override fun showAsDropDown(anchor: View?) {}

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int) {}

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int, gravity: Int) {}

    /**
     * showAtAnchor calls the base showAtLocation directly through super, so only calls from
     * outside land on this empty override.
     */
    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {}

    override fun dismiss() {
        dismiss(true)
    }

    override fun dismiss(animate: Boolean) {
        var handled = false
        isFocusable = false

        dismissDim()
        // If an earlier exit fade is still running, ending it dismisses the window through that
        // fade's listener.
        if (windowAnimatorSet != null) {
            windowAnimatorSet?.end()
        }
        if (animationEnabled && animate) {
            val contentView = contentView as ViewGroup?
            var popupLayout: ActionBarPopupWindowLayout? = null
            // The animated layout is the content itself. Failing that, it is the last direct child
            // of that type. Without one, the window closes at once.
            if (contentView != null) {
                if (contentView is ActionBarPopupWindowLayout) {
                    popupLayout = contentView
                } else {
                    val count = contentView.childCount
                    for (index in 0 until count) {
                        if (contentView.getChildAt(index) is ActionBarPopupWindowLayout) {
                            popupLayout = contentView.getChildAt(index) as ActionBarPopupWindowLayout
                        }
                    }
                }
            }
            if (popupLayout != null) {
                handled = true
                val animatorSet = AnimatorSet()
                // The whole root, bubble and arrow together, moves 5 dp (down when
                // shownFromBottom, up otherwise) while fading to transparent over 150 ms.
                animatorSet.playTogether(
                    ObjectAnimator.ofFloat(
                        contentView,
                        View.TRANSLATION_Y,
                        AndroidUtilities.dp(if (popupLayout.shownFromBottom) 5f else -5f).toFloat()
                    ),
                    ObjectAnimator.ofFloat(contentView, View.ALPHA, 0.0f)
                )
                animatorSet.duration = 150
                animatorSet.addListener(object : AnimatorListenerAdapter() {
                    // The window is dismissed only here when fading. This also runs when the fade
                    // is ended early by another dismiss or by a start animation.
                    override fun onAnimationEnd(animation: Animator) {
                        windowAnimatorSet = null
                        isFocusable = false
                        superDismiss()
                    }
                })
                animatorSet.start()
                windowAnimatorSet = animatorSet
            }
        }
        // Reached when animation is off, animate is false, or no ActionBarPopupWindowLayout was
        // found.
        if (!handled) {
            superDismiss()
        }
    }

    override fun launchStartAnimation() {
        if (animationEnabled) {
            if (windowAnimatorSet != null) {
                windowAnimatorSet?.end()
            }
            val contentView = contentView as ViewGroup?
            var popupLayout: ActionBarPopupWindowLayout? = null
            if (contentView != null) {
                if (contentView is ActionBarPopupWindowLayout) {
                    popupLayout = contentView
                } else {
                    val count = contentView.childCount
                    for (index in 0 until count) {
                        if (contentView.getChildAt(index) is ActionBarPopupWindowLayout) {
                            popupLayout = contentView.getChildAt(index) as ActionBarPopupWindowLayout
                        }
                    }
                }
            }
            if (popupLayout != null) {
                // The library's open animation for the layout is extended with a 0 to 255 ramp on
                // the root. ObjectAnimator applies it through the root's setBgAlpha, so the
                // background and arrow fade in with the bubble.
                val animatorSet = ActionBarPopupWindow.startAnimation(popupLayout, false)
                root?.let {
                    animatorSet.playTogether(ObjectAnimator.ofInt(it, "BgAlpha", 0, 255))
                }
                animatorSet.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // Clears the field only if no newer animator has replaced this one.
                        if (animation === windowAnimatorSet) {
                            windowAnimatorSet = null
                        }
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
                animatorSet.start()
                windowAnimatorSet = animatorSet
            }
        }
    }


    /**
     * Adds the dim flag and amount to the top-level window's params and pushes them with
     * updateViewLayout. This relies on that view holding WindowManager.LayoutParams. dismissDim
     * reverses it.
     */
    override fun dimBehind(dimAmount: Float) {
        val rootView = contentView.rootView
        val wm = contentView.context
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val p = rootView.layoutParams as WindowManager.LayoutParams
        p.flags = p.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        p.dimAmount = dimAmount
        wm.updateViewLayout(rootView, p)
    }

    private fun dismissDim() {
        val container = contentView.rootView //contentView为PopupWindow中的View，所以需要先拿到最顶层的view
        val wManager =
            contentView.context
                .getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Returns quietly when the top-level view has no window params. Otherwise it acts only
        // when the dim bit is set, clearing the bit and resetting the amount. Any exception is
        // swallowed so dismissal goes on.
        if (container.layoutParams == null || container.layoutParams !is WindowManager.LayoutParams) {
            return
        }
        val p = container.layoutParams as WindowManager.LayoutParams
        try {
            if ((p.flags and 2) != 0) {
                p.flags = p.flags and 2.inv() //去掉FLAG_DIM_BEHIND
                p.dimAmount = 0f
                wManager.updateViewLayout(container, p) //这句是控制最顶层view变换的关键
            }
        } catch (e: java.lang.Exception) {
        }
    }

    constructor() : super()

    constructor(view: View?) : super(view)

    constructor(view: View?, width: Int, height: Int) : super(view, width, height)

    /**
     * Injects skin support into the inflater for this root and makes it fill its parent. It also
     * hands over any anchor already recorded by showAtAnchor.
     */
    private fun getRootView(context: Context): LanmerexPopupWindowRoot {
        if (root == null) {
            root = LanmerexPopupWindowRoot(context).let {
                SkinCompatDelegate.inject(LayoutInflater.from(context), it)
                it.layoutParams = ViewGroup.LayoutParams(-1, -1)
                it.setAnchorViewRef(anchorViewRef, anchorParams)
                it
            }
        }
        return root!!
    }

    /**
     * Reached both from the immediate path and from the fade's end listener. Any Throwable from
     * the base dismissal is swallowed.
     */
    private fun superDismiss() {
        try {
            super.dismiss()
        } catch (ignore: Throwable) {
        }
    }
}
