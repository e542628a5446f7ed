/*
 * Renders a location message as a timeline card: an inner map view with an optional title line and
 * an optional address line, drawn on a fixed background. bindMessageObject passes the whole
 * message to the inner map view. It then shows each text line only when the media supplies it and
 * hides it otherwise. The size and width setters convert their arguments with AutoSizeEtx.dp.
 */
package com.lanmerex.explore.view.timeline

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.lanmerex.bean.MessageObjectV2
import com.lanmerex.common.AutoSizeEtx
import org.telegram.group.R
import org.telegram.messenger.MessageObject
import org.telegram.messenger.regular.databinding.ItemTimelineMapBinding
import org.telegram.tgnet.TLRPC.MessageMedia
import org.telegram.ui.ActionBar.BaseFragment

class TimeLineMapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var itemTimelineMapBinding: ItemTimelineMapBinding

    var fragment: BaseFragment? = null

    init {
        itemTimelineMapBinding = ItemTimelineMapBinding.inflate(LayoutInflater.from(context), this, true)
        // The background is set on this outer view, not on the inflated root, so it spans the
        // whole card.
        background = ContextCompat.getDrawable(context, R.drawable.timeline_map_bg)
    }

    fun setMapTitleSize(size: Int) {
        itemTimelineMapBinding.mapTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dp(size).toFloat())
    }

    fun setMapAddressSize(size: Int) {
        itemTimelineMapBinding.mapAddress.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dp(size).toFloat())
    }

    fun setMapWidth(width: Int) {
        // Keeps existing params when the root has them and creates them only when missing; only
        // the width changes.
        val layoutParams = itemTimelineMapBinding.root.layoutParams ?: FrameLayout.LayoutParams(AutoSizeEtx.dp(width), ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.width = AutoSizeEtx.dp(width)
        itemTimelineMapBinding.root.layoutParams = layoutParams
    }

    fun bindMessageObject(v: MessageObjectV2?) {
        // A null message returns early, so the views keep whatever the previous bind showed.
        v ?: return
        itemTimelineMapBinding.mapView.bindMessageObject(v)
        val media: MessageMedia? = MessageObject.getMedia(v.messageOwner)
        // The safe call yields null when the media itself is null, so missing media hides both
        // lines. GONE removes a line from layout entirely. Example: title "Cafe" with an empty
        // address shows only the title.
        if (media?.address.isNullOrEmpty()) {
            itemTimelineMapBinding.mapAddress.visibility = GONE
        } else {
            itemTimelineMapBinding.mapAddress.text = media?.address
            itemTimelineMapBinding.mapAddress.visibility = VISIBLE
        }
        if (media?.title.isNullOrEmpty()) {
            itemTimelineMapBinding.mapTitle.visibility = GONE
        } else {
            itemTimelineMapBinding.mapTitle.text = media?.title
            itemTimelineMapBinding.mapTitle.visibility = VISIBLE
        }
    }
}
