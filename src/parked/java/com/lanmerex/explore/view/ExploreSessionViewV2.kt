/*
 * Shows one SessionSt as a vertical card holding its current name, its first current tag as the
 * description, and an avatar that receives the whole session. Assigning session refreshes the
 * views at once, while assigning null leaves the previous texts in place.
 */
package com.lanmerex.explore.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.explore.bean.SessionSt
import org.telegram.group.R
import org.telegram.messenger.regular.databinding.ViewSession2Binding

class ExploreSessionViewV2 : LinearLayout {

    var session: SessionSt? = null
        set(value) {
            field = value
            syncShow()
        }

    private val binding: ViewSession2Binding

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        layoutParams = ViewGroup.LayoutParams(AutoSizeEtx.dp(96F), AutoSizeEtx.dp(172F))
        // The second assignment replaces the first, which leaves a card 96dp wide with a
        // wrap-content height.
        layoutParams = ViewGroup.LayoutParams(AutoSizeEtx.dp(96F), ViewGroup.LayoutParams.WRAP_CONTENT)
        orientation = VERTICAL
        // Inflating with this view as the parent attaches the layout's views directly into this
        // LinearLayout.
        binding = ViewSession2Binding.inflate(LayoutInflater.from(context), this)
        binding.exploreSessionAvatar.setIconDrawable(ContextCompat.getDrawable(context, R.drawable.ic_explore_session))
    }

    private fun syncShow() {
        val session = this.session ?: return
        binding.exploreSessionName.text = session.getCurrentName()
        // An empty tag list gives null text, which clears the description.
        binding.exploreSessionDesc.text = session.getCurrentTags().takeIf { it.isNotEmpty() }?.get(0)

        binding.exploreSessionAvatar.setSession(session)
    }
}
