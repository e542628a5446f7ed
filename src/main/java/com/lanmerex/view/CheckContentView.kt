/*
 * A settings row built from an inflated layout with a title, an optional description and optional
 * check-content text with its icon. Each setter shows or hides its part depending on whether text
 * was given. The time taken to inflate is measured and reported to the event tracker.
 */
package com.lanmerex.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.analytics2.EventTracker
import org.telegram.messenger.databinding.ViewCheckContentBinding
import skin.support.constraint.SkinCompatConstraintLayout

class CheckContentView(mContext: Context, attrs: AttributeSet?) : SkinCompatConstraintLayout(
    mContext,
    attrs
) {
    private val binding: ViewCheckContentBinding

    init {
        val time = System.currentTimeMillis()
        // The layout is inflated with this view as its parent, and the milliseconds elapsed around
        // it are reported under the class's simple name.
        binding = ViewCheckContentBinding.inflate(LayoutInflater.from(mContext), this)
        EventTracker.instance.trackViewInflate(
            System.currentTimeMillis() - time,
            CheckContentView::class.java.simpleName
        )
        binding.switchTitle.setFakeBold(false)
    }

    fun getDescView(): TextView {
        return binding.switchDesc
    }

    fun setTitleAndDesc(title: CharSequence, desc: CharSequence?) {
        binding.switchTitle.text = title
        // Only null hides the description; an empty string still shows it.
        if (desc == null)
        {
            binding.switchDesc.visibility = View.GONE
        } else {
            binding.switchDesc.visibility = View.VISIBLE
            binding.switchDesc.text = desc
        }

    }

    fun getTitleView(): TextView {
        return binding.switchTitle
    }

    fun setCheckContent(content: CharSequence?) {
        // The icon is shown and hidden together with the text, for both null and empty content.
        if (content.isNullOrEmpty()) {
            binding.switchCheckContent.visibility = View.GONE
            binding.switchCheckContentIcon.visibility = View.GONE
            return
        }
        binding.switchCheckContent.visibility = View.VISIBLE
        binding.switchCheckContentIcon.visibility = View.VISIBLE
        binding.switchCheckContent.text = content
    }

    fun setFakeBoldTitle(fakeBold: Boolean) {
        binding.switchTitle.setFakeBold(fakeBold)
    }
}
