/*
 * Card view for one explore session, showing its name, its first tag as the description, an avatar
 * and a background picked by category. Assigning session redraws the card through syncShow, while
 * assigning null leaves the last content on screen.
 */
package com.lanmerex.explore.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.explore.bean.SessionSt
import org.telegram.messenger.regular.databinding.ViewSessionBinding

class ExploreSessionView @JvmOverloads constructor(
    context: Context, set: AttributeSet?, i: Int = 0
) : FrameLayout(context, set, i) {

    /**
     * Inflated with this view as the parent, so the layout's children are added directly here.
     */
    private val binding: ViewSessionBinding = ViewSessionBinding.inflate(
        LayoutInflater.from(context), this
    )

    var session: SessionSt? = null
        set(value) {
            field = value
            syncShow()
        }

    init {
        // The avatar gets a 25dp corner radius and a fixed icon once, at construction.
        binding.exploreSessionAvatar.setRoundRadius(AutoSizeEtx.dp(25f))
        binding.exploreSessionAvatar.setIconDrawable(
            ContextCompat.getDrawable(
                context,
                org.telegram.group.R.drawable.ic_explore_session
            )
        )
    }

    private fun syncShow() {
        val session = session ?: return

        setBackgroundResource(getBackgroundRes(session))
        binding.exploreSessionName.text = session.name
        // The description is the first tag, or null when tags are null or empty.
        binding.exploreSessionDesc.text = session.tags?.takeIf { it.isNotEmpty() }?.firstOrNull()
        binding.exploreSessionAvatar.setSession(session)
    }

    private fun getBackgroundRes(st: SessionSt): Int {
        // Categories match case-insensitively, so "Group" picks background 2, and a null or
        // unknown category falls to background 3.
        return when (st.category?.lowercase()) {
            "channel" -> org.telegram.group.R.drawable.bg_explore_session_1
            "group" -> org.telegram.group.R.drawable.bg_explore_session_2
            else -> org.telegram.group.R.drawable.bg_explore_session_3
        }
    }

}
