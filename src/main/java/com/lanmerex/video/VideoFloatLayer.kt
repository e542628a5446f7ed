/*
 * The layer over the video feed (VideoFragment): the membership limit panel and the short tips.
 * A free (unpaid) account may finish FREE_VIDEOS_PER_DAY feed videos a day; once they are used up
 * the limit panel covers the feed and offers the purchase, and the feed loads nothing
 * (isBlocked) until the day changes or MembershipState reports a paid membership. The tips (on
 * mobile data; cache to clear) run one at a time through tipsTrack, each with a shortcut
 * button that the host handles (settings, cache control).
 */
package com.lanmerex.video

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.queue.TrackQueue
import app.queue.TransferTask
import com.lanmerex.common.AutoSizeEtx
import membership.MembershipState
import network.NetworkStateManager
import org.telegram.messenger.FileLoader
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessagesController
import org.telegram.messenger.R
import skin.support.widget.SkinCompatFrameLayout
import java.io.File
import java.util.Calendar

class VideoFloatLayer(context: Context) : SkinCompatFrameLayout(context) {

    interface FloatClickListener {
        fun onCacheClick(view: View)
        fun onSettingClick(view: View)
        fun onPurchaseClick(view: View)
    }

    fun interface TopOffsetProvider {
        fun getTopOffset(): Int
    }

    private var floatClickListener: FloatClickListener? = null
    private var topOffsetProvider: TopOffsetProvider? = null

    /** The queue of tips; the host restarts it on resume (track) and stops it on pause. */
    val tipsTrack = TipsTrack()

    private val limitPanel = LinearLayout(context)
    private val limitTitle = TextView(context)
    private val purchaseButton = TextView(context)
    private val networkTip = TipView(LocaleController.getString(R.string.VideoTipMobileNet),
        LocaleController.getString(R.string.VideoSetting)) { floatClickListener?.onSettingClick(it) }
    private val cacheTip = TipView(LocaleController.getString(R.string.VideoTipCache),
        LocaleController.getString(R.string.VideoTipCacheClear)) { floatClickListener?.onCacheClick(it) }

    init {
        limitPanel.orientation = LinearLayout.VERTICAL
        limitPanel.gravity = Gravity.CENTER
        limitPanel.setBackgroundColor(0xE6000000.toInt())
        limitPanel.isClickable = true
        limitTitle.setTextColor(Color.WHITE)
        limitTitle.textSize = 16f
        limitTitle.gravity = Gravity.CENTER
        limitTitle.text = LocaleController.formatString(R.string.VideoLimitReached, FREE_VIDEOS_PER_DAY)
        limitPanel.addView(limitTitle, LinearLayout.LayoutParams(-2, -2))
        purchaseButton.setTextColor(Color.WHITE)
        purchaseButton.textSize = 15f
        purchaseButton.gravity = Gravity.CENTER
        purchaseButton.text = LocaleController.getString(R.string.VideoLimitPurchase)
        purchaseButton.background = GradientDrawable().apply {
            setColor(0xFF4FAE4E.toInt())
            cornerRadius = AutoSizeEtx.dpf2(20f)
        }
        val pad = AutoSizeEtx.dp(12f)
        purchaseButton.setPadding(pad * 2, pad, pad * 2, pad)
        purchaseButton.setOnClickListener { floatClickListener?.onPurchaseClick(it) }
        limitPanel.addView(purchaseButton, LinearLayout.LayoutParams(-2, -2).apply { topMargin = AutoSizeEtx.dp(20f) })
        limitPanel.visibility = View.GONE
        addView(limitPanel, LayoutParams(-1, -1))
        addView(networkTip, LayoutParams(-1, -2, Gravity.TOP))
        addView(cacheTip, LayoutParams(-1, -2, Gravity.TOP))
        refreshState()
    }

    fun setFloatClickListener(listener: FloatClickListener?) {
        floatClickListener = listener
    }

    fun setTopOffsetProvider(provider: TopOffsetProvider?) {
        topOffsetProvider = provider
    }

    /** Tips sit below the host's action bar. */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val offset = topOffsetProvider?.getTopOffset() ?: 0
        for (tip in arrayOf(networkTip, cacheTip)) {
            (tip.layoutParams as LayoutParams).topMargin = offset + AutoSizeEtx.dp(8f)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun isLimitShowing(): Boolean = limitPanel.visibility == View.VISIBLE

    /** Shows or hides the limit panel as the day's count and the membership say. */
    fun refreshState() {
        val blocked = isBlocked()
        limitPanel.visibility = if (blocked) View.VISIBLE else View.GONE
        if (blocked) {
            hideTips()
        }
    }

    /** A feed video played to its end: it counts against the free day's videos. */
    fun onPlayFinished() {
        countFinishedVideo()
        refreshState()
    }

    /** Hides the tip on screen and drops the waiting ones. */
    fun hideTips() {
        tipsTrack.stop()
    }

    /** Hides the shortcut buttons of the tips, leaving their texts. */
    fun hideMenu() {
        networkTip.action.visibility = View.GONE
        cacheTip.action.visibility = View.GONE
    }

    /** Queues the tips that apply now (a new page was selected). */
    fun updateTips() {
        if (isLimitShowing()) {
            return
        }
        if (NetworkStateManager.isMobile()) {
            tipsTrack.enqueue(networkTip)
        }
        if (needsCacheTip()) {
            tipsTrack.enqueue(cacheTip)
        }
    }

    /** The page is paused: nothing shows over it. */
    fun pause() {
        hideTips()
    }

    private fun needsCacheTip(): Boolean {
        val settings = MessagesController.getGlobalMainSettings()
        val today = dayNumber()
        if (settings.getLong(KEY_CACHE_TIP_DAY, 0) == today) {
            return false
        }
        val size = directorySize(FileLoader.getDirectory(FileLoader.MEDIA_DIR_CACHE))
        if (size < CACHE_TIP_BYTES) {
            return false
        }
        settings.edit().putLong(KEY_CACHE_TIP_DAY, today).apply()
        return true
    }

    /** The tips one after another: the version given to track() starts a new round. */
    inner class TipsTrack {
        private val queue = TrackQueue()

        fun track(version: Int) {
            queue.version = version
            updateTips()
        }

        fun enqueue(tip: TipView) {
            tip.round = queue.version + 1
            queue.enqueue(tip)
        }

        fun stop() {
            queue.clear()
            networkTip.visibility = View.GONE
            cacheTip.visibility = View.GONE
        }
    }

    /** One tip: its text and a shortcut button, shown for TIP_MILLIS while it holds the queue. */
    inner class TipView(text: String, actionText: String, onAction: (View) -> Unit) : LinearLayout(context), TransferTask {
        val action = TextView(context)
        var round = 0
        private var shown = false

        init {
            orientation = HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            background = GradientDrawable().apply {
                setColor(0xCC000000.toInt())
                cornerRadius = AutoSizeEtx.dpf2(8f)
            }
            val pad = AutoSizeEtx.dp(10f)
            setPadding(pad, pad, pad, pad)
            val label = TextView(context)
            label.setTextColor(Color.WHITE)
            label.textSize = 14f
            label.text = text
            addView(label, LayoutParams(0, -2, 1f))
            action.setTextColor(0xFF4FAE4E.toInt())
            action.textSize = 14f
            action.text = actionText
            action.setOnClickListener { onAction(it) }
            addView(action, LayoutParams(-2, -2))
            visibility = View.GONE
        }

        override fun getTotalBytes(): Long = TIP_MILLIS

        override fun getVersion(): Int = round

        override fun isRunning(): Boolean = !shown && !isLimitShowing()

        override fun start() {
            shown = true
            action.visibility = View.VISIBLE
            visibility = View.VISIBLE
        }

        override fun addListener(track: TrackQueue) {
            // released by the queue: the tip goes away
            visibility = View.GONE
            shown = false
        }

        override fun removeListener(track: TrackQueue) {
        }

        override fun setPriority(priority: Int) {
        }
    }

    companion object {
        /** Feed videos a free account may finish a day. */
        const val FREE_VIDEOS_PER_DAY = 30
        const val TIP_MILLIS = 4000L
        const val CACHE_TIP_BYTES = 1L shl 30
        private const val KEY_DAY = "feed_limit_day"
        private const val KEY_COUNT = "feed_limit_count"
        private const val KEY_CACHE_TIP_DAY = "feed_cache_tip_day"

        /** Today's finished feed videos (0 on a new day). */
        @JvmStatic
        fun finishedToday(): Int {
            val settings = MessagesController.getGlobalMainSettings()
            return if (settings.getLong(KEY_DAY, 0) == dayNumber()) settings.getInt(KEY_COUNT, 0) else 0
        }

        private fun countFinishedVideo() {
            val count = finishedToday() + 1
            MessagesController.getGlobalMainSettings().edit()
                .putLong(KEY_DAY, dayNumber())
                .putInt(KEY_COUNT, count)
                .apply()
        }

        /** True while a free account has used up today's videos: the feed loads nothing then. */
        @JvmStatic
        fun isBlocked(): Boolean {
            return MembershipState.state != MembershipState.STATE_PAID && finishedToday() >= FREE_VIDEOS_PER_DAY
        }

        private fun dayNumber(): Long {
            val calendar = Calendar.getInstance()
            return calendar.get(Calendar.YEAR) * 1000L + calendar.get(Calendar.DAY_OF_YEAR)
        }

        private fun directorySize(dir: File?): Long {
            val files = dir?.listFiles() ?: return 0
            var total = 0L
            for (file in files) {
                total += if (file.isDirectory) directorySize(file) else file.length()
            }
            return total
        }
    }
}
