/*
 * Shows a modal chooser for how long cached media is kept, offering four options and storing the
 * chosen index in CacheSettings.cacheTimeOption. Option views are collected into optionViews in
 * display order, so a view's list index is both the stored setting value and the getLabel key.
 * Tapping an option writes the setting at once and redraws the checks from it. Confirm re-reads
 * the checked view, writes it again, runs the optional callback, then dismisses. Views are wired
 * in onCreate, after the window has been configured.
 */
package com.lanmerex.video

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.view.LeftCheckBoxRightTextView
import app.cache.settings.CacheSettings
import app.ui2.SkinViewHelper
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.DialogVideoTimeSetBinding
import org.telegram.ui.ActionBar.Theme

class VideoTimeSetDialog(
  context: Context
): Dialog(context) {

  private val binding = DialogVideoTimeSetBinding.inflate(LayoutInflater.from(context), null, false)
  private var onConfirm: (() -> Unit)? = null

  private fun onOptionClick(index: Int, view: View) {
    CacheSettings.setCacheTimeOption(index)
    updateChecks()
  }

  private fun onCancelClick(view: View) {
    dismiss()
  }

  private fun onConfirmClick(view: View) {
    // Index 0 is used when no option is checked. The callback runs after the setting is written,
    // so it sees the new value.
    var target = 0
    for ((index, optionChecker) in optionViews.withIndex()) {
      if (optionChecker.isChecked()) {
        target = index
        break
      }
    }
    CacheSettings.setCacheTimeOption(target)
    onConfirm?.invoke()
    dismiss()
  }

  /**
   * Exactly one view is checked when the stored value is 0 to 3. Any other value leaves all four
   * unchecked.
   */
  private fun updateChecks() {
    val checked  = CacheSettings.getCacheTimeOption()
    optionViews.forEachIndexed { index, optionChecker ->
      optionChecker.setCheck(checked == index)
    }
  }

  private val optionViews = mutableListOf<LeftCheckBoxRightTextView>()

  private fun setupOptions() {
    // binding.optino4 is added first, so it takes index 0 and the first label.
    optionViews.add(binding.optino4)
    optionViews.add(binding.optino1)
    optionViews.add(binding.optino2)
    optionViews.add(binding.optino3)

    optionViews.forEachIndexed { index, textView ->
      textView.setText(getLabel(index))
      textView.setOnClickListener {
        onOptionClick(index, it)
      }
    }
    updateChecks()
  }

  private fun setupViews() {
    binding.recordPeriod.text = LocaleController.getString("CacheClearTime", R.string.CacheClearTime)
    setupOptions()
    binding.cancel.text = LocaleController.getString("Cancel", R.string.Cancel)
    binding.confirm.text = LocaleController.getString("Confirm", R.string.Confirm)
    binding.cancel.setOnClickListener { onCancelClick(it) }
    SkinViewHelper.applyRippleBackground(binding.confirm)
    binding.confirm.setOnClickListener { onConfirmClick(it) }
  }

  init {
    val bg = GradientDrawable()
    bg.setColor(Theme.getColor(Theme.key_windowBackgroundWhite))
    bg.cornerRadius = AutoSizeEtx.dpf2(8F)
    binding.optionRoot.background = bg
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val window = window
    // The title feature must be requested before setContentView adds content to the window.
    window?.requestFeature(Window.FEATURE_NO_TITLE)
    setContentView(binding.root)
    if (window != null) {
      // The window fills the screen, with a black_10 backdrop behind binding.root.
      window.setBackgroundDrawable(ColorDrawable(window.context.resources.getColor(R.color.black_10)))
      window.setLayout(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
      )
    }
    setupViews()
  }

  fun setOnConfirm(onConfirm: (() -> Unit)?) {
    this.onConfirm = onConfirm
  }

  companion object {
    /**
     * Maps an option index to its label: 0 is the never-delete text, and 1 to 3 are one day, one
     * week and one month. Any other index gives an empty label.
     */
    fun getLabel(index: Int): String {
      return when (index) {
        0 -> LocaleController.getString("AutoDeleteMediaNever", R.string.AutoDeleteMediaNever)
        1 -> LocaleController.formatPluralString("Days", 1)
        2 -> LocaleController.formatPluralString("Weeks", 1)
        3 -> LocaleController.formatPluralString("Months", 1)
        else -> ""
      }
    }
  }
}
