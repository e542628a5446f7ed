/*
 * Builds a vertical session card 96 dp wide. It inflates its layout into itself, logs how long
 * that took and sets a fixed avatar icon. Assigning session fills in the name, the first tag and
 * the avatar from that session.
 */
package banner

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.explore.bean.SessionSt
import perf.PerfLogger
import org.telegram.group.R
import org.telegram.messenger.regular.databinding.ViewSession2Binding
import androidx.core.content.ContextCompat

class SessionView @JvmOverloads constructor(context: Context, set: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, set, defStyleAttr) {
    private val binding: ViewSession2Binding

    init {
        layoutParams = ViewGroup.LayoutParams(AutoSizeEtx.dp(96f), AutoSizeEtx.dp(172f))
        // This assignment replaces the one above, so the card ends up 96 dp wide with a height
        // that wraps its content.
        layoutParams = ViewGroup.LayoutParams(AutoSizeEtx.dp(96f), ViewGroup.LayoutParams.WRAP_CONTENT)
        orientation = VERTICAL

        // Measure how long inflating the layout takes
        val start = System.currentTimeMillis()
        // The two-argument inflate adds the layout's views directly under this LinearLayout.
        binding = ViewSession2Binding.inflate(LayoutInflater.from(context), this)
        PerfLogger.logDuration(System.currentTimeMillis() - start, SessionView::class.java.simpleName)

        binding.exploreSessionAvatar.setIconDrawable(
            ContextCompat.getDrawable(
                context, R.drawable.ic_explore_session
            )
        )
    }

    /**
     * Every assignment refreshes the views, even when the same session is set again.
     */
    var session: SessionSt? = null
        set(value) {
            field = value
            updateViews()
        }

    private fun updateViews() {
        // Setting null returns early, so the views keep showing the previous session.
        val data = session ?: return
        binding.exploreSessionName.text = data.getCurrentName()
        // An empty tag list yields null, which leaves the description text empty.
        binding.exploreSessionDesc.text = data.getCurrentTags().getOrNull(0)
        binding.exploreSessionAvatar.setSession(data)
    }
}
