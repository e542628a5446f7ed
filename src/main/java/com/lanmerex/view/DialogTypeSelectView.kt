/*
 * Shows a selectable card with a title, an optional subtitle and a check icon, and gives it a
 * rounded background that changes with selection. Construction inflates the layout, reports how
 * long that took, puts the state background on the inflated root, attaches it, and only then reads
 * XML attributes, because those write into the binding. Afterwards, callers change the text
 * through setTitles and the look through setSelected.
 */
package com.lanmerex.view

import app.analytics2.EventTracker
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.core.graphics.ColorUtils
import com.lanmerex.common.AutoSizeEtx
import resources.getStringFromArray
import org.telegram.messenger.R
import org.telegram.messenger.databinding.LayoutDialogTypeSelectBinding
import org.telegram.ui.ActionBar.Theme
import skin.support.widget.SkinCompatFrameLayout

class DialogTypeSelectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : SkinCompatFrameLayout(context, attrs, defStyleAttr) {
    lateinit var binding: LayoutDialogTypeSelectBinding
    init {
        // Only the inflate is timed, and the cost in milliseconds is reported under the simple
        // class name.
        val time = System.currentTimeMillis()
        binding = LayoutDialogTypeSelectBinding.inflate(LayoutInflater.from(context), null, false)
        val cost: Long = System.currentTimeMillis() - time
        EventTracker.trackViewInflate(cost, DialogTypeSelectView::class.java.simpleName)
        applyStateBackground(binding.root)
        addView(binding.root)
        loadAttributes(attrs)
    }



    fun applyStateBackground(view: View){
        val drawable = StateListDrawable()
        // 选中
        val selectDrawable = GradientDrawable()
        selectDrawable.setColor(Theme.getColor(Theme.key_windowBackgroundWhite))
        selectDrawable.setStroke(AutoSizeEtx.dp(1f), Theme.getColor(Theme.key_windowBackgroundWhiteBlueButton))
        selectDrawable.cornerRadius = AutoSizeEtx.dpf2(8f)
        drawable.addState(intArrayOf(android.R.attr.state_selected), selectDrawable)
        // 非选中
        val otherDrawable = GradientDrawable()
        // The unselected fill is the chat message color with alpha 0x24 in a dark theme and 0x1A
        // otherwise.
        otherDrawable.setColor(ColorUtils.setAlphaComponent(Theme.getColor(Theme.key_chats_message), if (Theme.isCurrentThemeDark()) 0x24 else 0x1A))
        otherDrawable.cornerRadius = AutoSizeEtx.dpf2(8f)
        // An empty state set matches every state, so it is added last as the fallback; added
        // first, it would hide the selected entry.
        drawable.addState(intArrayOf(), otherDrawable)
        view.background = drawable
    }

    fun loadAttributes(attrs: AttributeSet?){
        val types = context.obtainStyledAttributes(attrs, R.styleable.DialogTypeSelectView)
        val title = types.getStringFromArray(R.styleable.DialogTypeSelectView_dtsv_title)
        title?.also { binding.title.text = it }
        val subTitle = types.getStringFromArray(R.styleable.DialogTypeSelectView_dtsv_subTitle)
        // A missing or empty subtitle is hidden with GONE so it takes no space, while a missing
        // title leaves the layout's own text in place.
        if (subTitle.isNullOrEmpty().not()){
            binding.subTitle.visibility = VISIBLE
            binding.subTitle.text = subTitle
        } else {
            binding.subTitle.visibility = GONE
        }
        types.recycle()
    }

    fun setTitles(title: CharSequence, subTitle: CharSequence?){
        binding.title.text = title
        if (subTitle.isNullOrEmpty()){
            binding.subTitle.visibility = GONE
        } else {
            binding.subTitle.visibility = VISIBLE
            binding.subTitle.text = subTitle
        }
    }

    override fun setSelected(selected: Boolean) {
        // The superclass call also passes the selected state to the child views, which is what
        // lets the root's state background change.
        super.setSelected(selected)
        if (selected){
            binding.icTypeSelect.visibility = VISIBLE
        } else {
            binding.icTypeSelect.visibility = GONE
        }
    }
}
