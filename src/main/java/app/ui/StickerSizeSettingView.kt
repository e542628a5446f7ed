/*
 * A titled slider setting row: it inflates a title, a description and a SlideChooseView, and
 * passes options, the selection and the change callback straight through to that slider. The title
 * and description are shown only when they have text. applyPaddings splits an outer inset between
 * this layout and its two text rows, so the text stays at the requested inset while the slider
 * gets a wider area.
 */
package app.ui

import android.content.Context
import android.view.LayoutInflater
import com.lanmerex.common.AutoSizeEtx
import kotlin.math.max
import kotlin.math.min
import org.telegram.messenger.databinding.ViewStickerSizeSettingBinding
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.SlideChooseView
import skin.widget.BaseLinearLayout

class StickerSizeSettingView : BaseLinearLayout {
    val binding: ViewStickerSizeSettingBinding

    constructor(context: Context) : super(context) {
        binding = ViewStickerSizeSettingBinding.inflate(LayoutInflater.from(getContext()), this)
        orientation = VERTICAL

        binding.chooseDes.setTextColor(Theme.getColor(Theme.key_switchTrackChecked))
        // Sets the slider's side size to 9dp, scaled through AutoSizeEtx.
        binding.choose.setSideSize(AutoSizeEtx.dp(9f))
    }

    /**
     * Hands the value to the slider's getOption, so the option list must already be set through
     * setOptions.
     */
    fun getOptionText(flags: Int): String {
        return binding.choose.getOption(flags)
    }

    fun setOptions(selected: Int, callback: SlideChooseView.Callback, vararg options: String?) {
        binding.choose.setOptions(selected, *options)
        binding.choose.setCallback(callback)
    }

    /**
     * paddingLeft and paddingRight are read after setPadding, so they hold the new values. With a
     * start inset of 20dp, the layout gets 14dp and the text rows get min(6, 20 − 14) = 6dp. With
     * a start inset of 4dp, the layout gets 0 and the text rows get 4dp, so each text row's total
     * inset stays 4dp.
     */
    fun applyPaddings(paddingStart: Int, paddingTop: Int, paddingEnd: Int, paddingBottom: Int) {
        val padding = AutoSizeEtx.dp(6f)
        setPadding(max(0, paddingStart - padding), paddingTop, max(0, paddingEnd - padding), paddingBottom)
        binding.chooseTitle.setPadding(min(padding, paddingStart - paddingLeft), 0, min(padding, paddingEnd - paddingRight), 0)
        binding.chooseDes.setPadding(min(padding, paddingStart - paddingLeft), 0, min(padding, paddingEnd - paddingRight), 0)
    }

    fun setTitles(title: String?, desc: String?) {
        if (title.isNullOrEmpty()) {
            binding.chooseTitle.visibility = GONE
        } else {
            binding.chooseTitle.text = title
            binding.chooseTitle.visibility = VISIBLE
        }

        if (desc.isNullOrEmpty()) {
            binding.chooseDes.visibility = GONE
        } else {
            binding.chooseDes.text = desc
            binding.chooseDes.visibility = VISIBLE
        }
    }

    /**
     * Unlike setTitles, this changes only the description row and leaves the title as it is.
     */
    fun setDescription(desc: String?) {
        if (desc.isNullOrEmpty()) {
            binding.chooseDes.visibility = GONE
        } else {
            binding.chooseDes.visibility = VISIBLE
            binding.chooseDes.text = desc
        }
    }
}
