/*
 * Shows a themed checkbox next to a title. Construction inflates the layout, reports the inflate
 * time, attaches the root and then applies attributes, which need the binding. The title attribute
 * is optional, while the checkbox size and colors are always set there from the current theme, and
 * callers read and change state through isChecked, setCheck and setText.
 */
package com.lanmerex.view

import app.analytics2.EventTracker
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.lanmerex.common.AutoSizeEtx
import resources.getStringFromArray
import org.telegram.messenger.R
import org.telegram.messenger.databinding.LayoutLeftCheckRightTextBinding
import org.telegram.ui.ActionBar.Theme
import skin.support.widget.SkinCompatFrameLayout

/**
 * 左边是一个选项右边是一个文本的视图
 */
class LeftCheckBoxRightTextView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet?,
    defStyle: Int = 0
) : SkinCompatFrameLayout(context, attr, defStyle) {
    lateinit var binding: LayoutLeftCheckRightTextBinding

    init {
        // Only the inflate is timed, in milliseconds, and it is reported under the simple class
        // name.
        val time = System.currentTimeMillis()
        binding = LayoutLeftCheckRightTextBinding.inflate(LayoutInflater.from(context), null, false)
        val cost: Long = System.currentTimeMillis() - time
        EventTracker.trackViewInflate(
            cost,
            LeftCheckBoxRightTextView::class.java.simpleName
        )
        addView(binding.root)
        loadAttributes(attr)
    }

    private fun loadAttributes(attrs: AttributeSet?) {
        val types = context.obtainStyledAttributes(attrs, R.styleable.LeftCheckBoxRightTextView)
        val title = types.getStringFromArray(R.styleable.LeftCheckBoxRightTextView_lcbrt_title)
        types.recycle()
        // When the title attribute is missing, the layout's own text stays.
        title?.also { binding.title.text = it }
        // The checkbox is sized to 20dp and uses the theme's radio colors for its unchecked and
        // checked looks.
        binding.checkbox.setSize(AutoSizeEtx.dp(20f))
        binding.checkbox.setColor(
            Theme.getColor(Theme.key_radioBackground),
            Theme.getColor(Theme.key_radioBackgroundChecked)
        )
    }

    /**
     * 获取选中状态
     */
    fun isChecked(): Boolean {
        return binding.checkbox.isChecked
    }

    /**
     * 设置选中状态
     */
    fun setCheck(check: Boolean) {
        // This writes straight to the checkbox and passes true as its second argument.
        binding.checkbox.setChecked(check, true)
    }

    /**
     * 设置右侧文本
     */
    fun setText(text: CharSequence?) {
        binding.title.text = text
    }
}
