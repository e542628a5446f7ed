/*
 * A fixed-width vertical card that shows one session's name, its first tag and an avatar.
 * Assigning session stores the value and refreshes the bound views through updateViews. A null
 * session leaves whatever was last shown. The time spent inflating the layout is measured once, at
 * construction, and sent to the event tracker under the class's simple name.
 */
package app.explore.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import app.analytics2.EventTracker

import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.explore.bean.SessionSt

import org.telegram.group.R
import org.telegram.messenger.regular.databinding.ViewSession2Binding

class SessionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    private val binding: ViewSession2Binding

    init {
        layoutParams = ViewGroup.LayoutParams(AutoSizeEtx.dp(96f), AutoSizeEtx.dp(172f))
        // Width stays fixed at 96dp, while the height follows the inflated content.
        layoutParams = ViewGroup.LayoutParams(AutoSizeEtx.dp(96f), ViewGroup.LayoutParams.WRAP_CONTENT)
        orientation = VERTICAL

        // Measure how long the layout inflation takes and report it
        val start = System.currentTimeMillis()
        // The two-argument binding inflate puts the layout's children straight into this
        // LinearLayout, so they stack vertically.
        binding = ViewSession2Binding.inflate(LayoutInflater.from(context), this)
        val spend = System.currentTimeMillis() - start
        EventTracker.trackViewInflate(spend, SessionView::class.java.simpleName)
        binding.exploreSessionAvatar.iconDrawable = ContextCompat.getDrawable(context, R.drawable.ic_explore_session)
    }

    fun updateViews() {
        // When session is null the update is skipped, so the previous name, description and avatar
        // stay on screen.
        session?.let { session ->
            binding.exploreSessionName.text = session.getCurrentName()
            // Only the first tag is shown: tags ["a", "b"] display "a", and an empty list clears
            // the text to null.
            binding.exploreSessionDesc.text = session.getCurrentTags().let {
                if (it.isEmpty()) null else it[0]
            }
            binding.exploreSessionAvatar.session = session
        }
    }

    /**
     * Every assignment refreshes the views, even when the same value is set again.
     */
    var session: SessionSt? = null
        set(value) {
            field = value
            updateViews()
        }
}
