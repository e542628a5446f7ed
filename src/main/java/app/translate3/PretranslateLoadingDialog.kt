/*
 * Shows a full-screen, non-cancelable dialog that tracks pretranslation progress through a small
 * int state machine. setState stores the state and calls updateState, and onCreate replays the
 * stored state once the binding exists, so a state set before showing still takes effect. Any
 * touch on the root or any key press opens a StopLoadingDialog, which reports back through the
 * LoginConfirmListener callbacks. Only the fail state schedules its own dismissal, after
 * delayMillis.
 */
package app.translate3

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieDrawable
import com.lanmerex.common.AutoSizeEtx
import app.analytics2.EventTracker
import app.ui.StopLoadingDialog
import app.ui2.DrawableFactory
import login.LoginConfirmListener
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.LayoutPretranslateLoadingBinding

class PretranslateLoadingDialog(context: Context) : Dialog(context), LoginConfirmListener {
  /**
   * Null until onCreate inflates it, so updateState and setTextResId skip view changes made before
   * the dialog is created.
   */
  private var binding: LayoutPretranslateLoadingBinding? = null
  private var loadingDialog: StopLoadingDialog? = null

  interface CancelListener {
    fun onCancelled()
  }

  private var cancelListener: CancelListener? = null
  /**
   * Starts at STATE_END, so a dialog shown without a prior setState opens on the end animation.
   */
  private var state = STATE_END
  /**
   * Milliseconds between entering STATE_FAIL and the automatic dismiss.
   */
  private var delayMillis = 500L
  @StringRes
  private var textResId: Int = R.string.ai_translate_loading_text

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    window?.requestFeature(Window.FEATURE_NO_TITLE)
    // Times only the inflate call and reports the elapsed milliseconds with the class's simple
    // name.
    val startTime = System.currentTimeMillis()
    binding = LayoutPretranslateLoadingBinding.inflate(LayoutInflater.from(context), null, false)
    val costTime = System.currentTimeMillis() - startTime
    EventTracker.trackViewInflate(costTime, PretranslateLoadingDialog::class.java.simpleName)
    val bgDrawable = DrawableFactory.createRoundedDrawable(
      ContextCompat.getColor(context, R.color.windowBackgroundWhite),
      AutoSizeEtx.dpf2(12f)
    )
    binding!!.loadingGroup.background = bgDrawable
    setContentView(binding!!.getRoot())
    binding?.aiTips?.text = LocaleController.getString(R.string.ai_translate_to_limit)
    binding?.loadingText?.text = LocaleController.getString(R.string.ai_translate_loading_text)
    binding!!.getRoot().fitsSystemWindows = true
    // These flags, the transparent background and MATCH_PARENT size make the window cover the
    // whole screen, so the root's click listener catches every touch.
    window?.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
    window?.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
    window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    setCancelable(false)
    updateState(state)
    binding?.getRoot()?.setOnClickListener {
      showTipDialog()
    }
    // Returning false leaves the key unconsumed, but with setCancelable(false) back still does not
    // close this dialog; it only raises the tip.
    setOnKeyListener { _, _, _ ->
      showTipDialog()
      return@setOnKeyListener false
    }
  }

  private fun updateState(newState: Int) {
    // A local copy lets Kotlin smart-cast the nullable property after each null check.
    val binding = binding
    when (newState) {
      STATE_LOADING -> {
        if (binding != null) {
          binding.loadingIcon.visibility = View.VISIBLE
          binding.loadingIcon.setAnimation(R.raw.ai_translating)
          binding.loadingIcon.repeatCount = LottieDrawable.INFINITE
          binding.loadingIcon.setBackgroundResource(0)
          binding.loadingEndIcon.cancelAnimation()
          binding.loadingEndIcon.visibility = View.GONE
          binding.loadingIcon.playAnimation()
          // Reads textResId here, so an id set earlier through setTextResId applies when loading
          // starts.
          binding.loadingText.text = LocaleController.getString(textResId)
        }
      }

      STATE_END -> {
        if (binding != null) {
          showEndAnimation(binding)
        }
      }

      // Adds the limit tip with a leading icon, then falls through to the same end animation
      // STATE_END uses.
      STATE_AI_TO_LIMIT -> {
        val drawable = ContextCompat.getDrawable(context, R.drawable.icon_ai_to_limit)
        if (binding != null) {
          binding.aiTips.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
          binding.aiTips.compoundDrawablePadding = AutoSizeEtx.dp(4f)
          binding.aiTips.text = LocaleController.getString(R.string.ai_translate_to_limit)
          binding.aiTips.visibility = View.VISIBLE
          showEndAnimation(binding)
        }
      }

      STATE_FAIL -> {
        if (binding != null) {
          binding.loadingIcon.cancelAnimation()
          binding.loadingIcon.setImageDrawable(null)
          binding.loadingIcon.setImageResource(R.drawable.ic_translate_fail)
          binding.loadingEndIcon.cancelAnimation()
          binding.loadingEndIcon.visibility = View.GONE
          binding.loadingIcon.visibility = View.VISIBLE
          binding.loadingText.text = LocaleController.getString(R.string.translate_failure)
        }
        // Posted even when the binding is null; runCatching discards any exception from dismiss.
        AndroidUtilities.runOnUIThread({
          runCatching { dismiss() }
        }, delayMillis)
        return
      }
    }
  }

  private fun showTipDialog() {
    // Keeps a second tip dialog from stacking while one is visible; a dismissed one is replaced by
    // a new instance.
    if (loadingDialog?.isShowing == true) {
      return
    }
    loadingDialog = StopLoadingDialog(context).apply {
      setDialogListener(this@PretranslateLoadingDialog)
    }
    loadingDialog?.setIconVisible(true)
    loadingDialog?.show()
  }

  fun setCancelListener(cancelListener: CancelListener?) {
    this.cancelListener = cancelListener
  }

  fun setDelayMillis(delayMillis: Long) {
    this.delayMillis = delayMillis
  }

  fun setState(state: Int) {
    this.state = state
    updateState(state)
  }

  fun setTextResId(@StringRes resId: Int) {
    if (textResId != resId) {
      textResId = resId
      // Only rewrites text that is currently visible; otherwise the new id takes effect at the
      // next STATE_LOADING.
      if (binding?.loadingText?.visibility == View.VISIBLE) {
        binding?.loadingText?.text = LocaleController.getString(textResId)
      }
    }
  }

  /**
   * Hides the loading icon and loops a separate end animation with fixed text that ignores
   * textResId.
   */
  fun showEndAnimation(binding: LayoutPretranslateLoadingBinding) {
    binding.loadingIcon.visibility = View.GONE
    binding.loadingText.visibility = View.VISIBLE
    binding.loadingEndIcon.visibility = View.VISIBLE
    binding.loadingEndIcon.setAnimation(R.raw.normal_translating)
    binding.loadingEndIcon.repeatCount = LottieDrawable.INFINITE
    binding.loadingEndIcon.playAnimation()
    binding.loadingText.text = LocaleController.getString(R.string.translate_loading_text)
  }

  /**
   * Tip dialog's cancel path: notifies the listener and closes the tip, but leaves this dialog
   * open.
   */
  override fun onCancel() {
    cancelListener?.onCancelled()
    loadingDialog?.dismiss()
  }

  /**
   * Dropping the reference makes the next touch build a fresh tip dialog.
   */
  override fun onConfirm() {
    loadingDialog?.dismiss()
    loadingDialog = null
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    binding?.loadingIcon?.cancelAnimation()
  }

  /**
   * Values for setState; any other int matches no branch and leaves the views unchanged.
   */
  companion object {
    const val STATE_LOADING = 0
    const val STATE_AI_TO_LIMIT = 1
    const val STATE_END = 2
    const val STATE_FAIL = 3
  }
}
