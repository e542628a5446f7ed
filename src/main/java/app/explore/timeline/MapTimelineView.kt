/*
 * Shows a forwarded location message as a rounded bubble with a map preview and optional title and
 * address lines. bindMessage passes the message to the embedded map view, then fills each text
 * line or hides it when its media field is null or empty. The setters change text sizes and the
 * bubble width, given in dp.
 */
package app.explore.timeline

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import app.tabs.ForwardMessageObject
import app.ui2.DrawableFactory
import app.ui2.SkinViewHelper
import com.lanmerex.common.AutoSizeEtx
import org.telegram.messenger.MessageObject
import org.telegram.messenger.regular.databinding.ItemTimelineMapBinding
import org.telegram.ui.ActionBar.BaseFragment

class MapTimelineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr)  {
    /**
     * Attached on inflate, so the layout's root is a child of this view, and setMapWidth sizes
     * that child.
     */
    private var binding = ItemTimelineMapBinding.inflate(LayoutInflater.from(context), this, true)
    private var message: ForwardMessageObject? = null
    var fragment: BaseFragment? = null

    init {
        // Unlike the contact bubble, the 6dp rounded background goes on this FrameLayout itself,
        // not on the binding root.
        SkinViewHelper.applySkin(this) {
            background = DrawableFactory.createRoundedDrawable(ContextCompat.getColor(context, org.telegram.group.R.color.chat_outBubble), AutoSizeEtx.dpf2(6f))
        }
    }

    fun bindMessage(msg: ForwardMessageObject?) {
        message = msg
        if (msg == null) return
        binding.mapView.bindMessage(msg)
        // getMedia is called with a safe call here, so missing media counts as empty and the
        // address line is hidden.
        if (MessageObject.getMedia(msg.messageOwner)?.address.isNullOrEmpty()) {
            binding.mapAddress.visibility = View.GONE
        }else {
            binding.mapAddress.visibility = View.VISIBLE
            binding.mapAddress.text = MessageObject.getMedia(msg.messageOwner)?.address
        }
        if (MessageObject.getMedia(msg.messageOwner)?.title.isNullOrEmpty()) {
            binding.mapTitle.visibility = View.GONE
        }else {
            binding.mapTitle.visibility = View.VISIBLE
            binding.mapTitle.text = MessageObject.getMedia(msg.messageOwner)?.title
        }
    }

    fun setMapAddressSize(size: Int) {
        binding.mapAddress.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dp(size).toFloat())
    }

    fun setMapTitleSize(size: Int) {
        binding.mapTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dp(size).toFloat())
    }

    /**
     * Only the width changes. Height falls back to WRAP_CONTENT just when the root had no layout
     * params yet.
     */
    fun setMapWidth( size: Int) {
        val layoutParams = binding.root.layoutParams
            ?: LayoutParams(AutoSizeEtx.dp(size), ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.width = AutoSizeEtx.dp(size)
        binding.root.layoutParams = layoutParams
    }

}
