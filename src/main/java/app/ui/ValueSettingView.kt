/*
 * A settings row with a title, an optional description and a value text on the right. The value
 * colour comes from the theme's checked switch-track colour. It is set once at construction and
 * set again in applySkin, so a skin change repaints it.
 */
package app.ui

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import com.lanmerex.view.FakeBoldTextView
import org.telegram.messenger.databinding.ViewValueSettingBinding
import org.telegram.ui.ActionBar.Theme
import skin.support.constraint.SkinCompatConstraintLayout

class ValueSettingView : SkinCompatConstraintLayout {
    val binding: ViewValueSettingBinding

    constructor(context: Context) : super(context) {
        binding = ViewValueSettingBinding.inflate(LayoutInflater.from(getContext()), this)
        binding.switchValue.setTextColor(Theme.getColor(Theme.key_switchTrackChecked))
    }

    val descView: TextView
        get() {
            return binding.switchDesc
        }

    /**
     * An empty or null description hides its row (GONE) rather than leaving a blank line. A null
     * value is written through as-is, with no check.
     */
    fun setContent(title: CharSequence, desc: CharSequence?, value: CharSequence?) {
        binding.switchTitle.text = title

        if (desc.isNullOrEmpty()) {
            binding.switchDesc.visibility = GONE
        } else {
            binding.switchDesc.visibility = VISIBLE
            binding.switchDesc.text = desc
        }

        binding.switchValue.text = value
    }

    val titleView: FakeBoldTextView
        get() {
            return binding.switchTitle
        }

    /**
     * Applies the theme colour again after the base skin pass, which could otherwise reset the
     * value text colour.
     */
    override fun applySkin() {
        super.applySkin()

        binding.switchValue.setTextColor(Theme.getColor(Theme.key_switchTrackChecked))
    }

    /**
     * Uses setLines, which fixes the title at exactly this many lines instead of capping it.
     */
    fun setTitleMaxLine(lines: Int) {
        binding.switchTitle.setLines(lines)
    }

    fun setValueText(value: CharSequence?) {
        binding.switchValue.text = value
    }
}
