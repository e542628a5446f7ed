/*
 * Shows short on-screen tips over a feed video player: a cache-clear notice, a mobile-network
 * notice, mute notices, a panel for video paused on mobile data, and brief speed and volume
 * toasts. Each tip view is built lazily on first access and added to this frame hidden. Queued
 * tips implement TransferTask and go through tipsTrack, whose start() calls reveal them. The speed
 * and volume toasts are shown directly and hidden by posted Runnables. onMeasure adds the
 * topOffsetProvider offset to every TopMarginHolder child, and the mute pill and mute icon share
 * one animation held in tipsAnimatorSet, which mutePlayer builds and unmutePlayer cancels.
 */
package com.lanmerex.video

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.media.AudioManager
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.children
import androidx.core.view.isVisible
import com.airbnb.lottie.LottieAnimationView
import com.lanmerex.animator.AnimatorTextView
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.video.player.FeedVideoManager
import network.NetworkStateManager as NetworkStatus
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.FileLoader
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessagesController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.R
import org.telegram.messenger.UserConfig
import org.telegram.messenger.Utilities
import org.telegram.ui.CacheControlActivity
import app.queue.TrackQueue
import app.queue.TransferTask
import skin.support.widget.SkinCompatFrameLayout
import app.ui2.LayoutParamsFactory
import skin.widget.OptionTextView
import skin.widget.SkinSupportable

class VideoPlayerTipsView(
    context: Context
) : SkinCompatFrameLayout(
    context
), NotificationCenter.NotificationCenterDelegate
{
    companion object
    {
        // True only when the autoplay-disabled setting is on and the device is on a mobile
        // network; updateDisableVideoView uses it to show or hide the paused panel.
        fun isVideoDisabled(): Boolean
        {
            return VideoSettingFragment.isFlowVideoHeader() && NetworkStatus.isMobile()
        }

        // Kept in the companion, so every instance of this view sees the same value;
        // NetWorkTipsView needs it to be true, together with a mobile network, before its tip
        // counts as running.
        private var playerMuted = true
    }

    // The first access creates the view, adds it as a hidden child and wires its tap to
    // floatClickListener; if no listener is set at tap time, the tap does nothing.
    private val cacheClearTipsView by lazy {
        val view = CacheClearTipsView(this.context)
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.marginStart = AutoSizeEtx.dp(20f)
        params.marginEnd = AutoSizeEtx.dp(20f)
        view.layoutParams = params
        view.binding.root.setOnClickListener { floatClickListener?.onFloatClick(it) }
        view.isVisible = false
        addView(view)
        view
    }

    // Queue through which the TransferTask tips below are shown; its version is recorded by each
    // tip on start and compared by the volume tip.
    val tipsTrack: TrackQueue = TrackQueue()
    private val accountId = UserConfig.selectedAccount

    // Day number, counted in days since the epoch, on which the cache tip last started, read from
    // per-account settings; it is 0 when nothing was stored, so the first check always differs
    // from today.
    private var cacheCheckDay: Long = MessagesController.getInstance(accountId).mainSettings.getLong("cache_check", 0)

    // Supplies an extra top offset that onMeasure adds to each TopMarginHolder child; when it is
    // null, the offset is 0.
    var topOffsetProvider: TopOffsetProvider? = null

    var floatClickListener: FloatClickListener? = null

    // Centered panel with two buttons, which forward to onMobileClick and onWifiClick of
    // floatClickListener; updateDisableVideoView toggles it.
    private val disableVideoView by lazy {
        val view = DisableVideoView(this.context)
        view.binding.netTipsTitle.text = LocaleController.getString("VideoPauseNetTips", R.string.VideoPauseNetTips)
        view.binding.netTipsMobile.text = LocaleController.getString("GoToOpen", R.string.GoToOpen)
        view.binding.netTipsWifi.text = LocaleController.getString("EnableWifi", R.string.EnableWifi)
        view.binding.netTipsMobile.setOnClickListener { floatClickListener?.onMobileClick(it) }
        view.binding.netTipsWifi.setOnClickListener { floatClickListener?.onWifiClick(it) }
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.marginStart = AutoSizeEtx.dp(20f)
        params.marginEnd = AutoSizeEtx.dp(20f)
        params.gravity = Gravity.CENTER
        view.layoutParams = params
        view.isVisible = false
        addView(view)
        view
    }

    private val netWorkTipsView by lazy {
        val view = NetWorkTipsView(this.context)
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.marginStart = AutoSizeEtx.dp(20f)
        params.marginEnd = AutoSizeEtx.dp(20f)
        view.layoutParams = params
        view.text = LocaleController.getString("VideoNetworkTips", R.string.VideoNetworkTips)
        view.isVisible = false
        addView(view)
        view
    }

    private val muteTipsView by lazy {
        val view = MuteTipsView(this.context)
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.marginStart = AutoSizeEtx.dp(20f)
        params.marginEnd = AutoSizeEtx.dp(20f)
        view.layoutParams = params
        view.text = LocaleController.getString("MuteTips", R.string.MuteTips)
        view.isVisible = false
        addView(view)
        view
    }

    // Pill holding a Lottie icon and a one-line label, inserted at child index 0 so it is drawn
    // beneath siblings added later. Building it also fills muteAnimView and muteTextView, so those
    // stay null until this property is first read.
    private val playerMuteTipsView by lazy {
        val layout = PlayerMuteTipsView(this.context)
        layout.orientation = LinearLayout.HORIZONTAL
        layout.setBackgroundResource(R.drawable.bg_video_player_mute)
        layout.setPadding(AutoSizeEtx.dp(10f), AutoSizeEtx.dp(8f), AutoSizeEtx.dp(10f), AutoSizeEtx.dp(8f))
        val animView = LottieAnimationView(this.context)
        animView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        animView.setAnimation(R.raw.video_player_mute)
        animView.setFallbackResource(R.drawable.ic_voice_mute)
        muteAnimView = animView
        layout.addView(animView, LayoutParamsFactory.createLinear(18, 18, Gravity.CENTER_VERTICAL))
        val textView = AnimatorTextView(this.context)
        textView.setFakeBold(false)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(14f))
        textView.setTextColor(Color.WHITE)
        textView.maxLines = 1
        textView.text = LocaleController.getString("cancel_mute", R.string.cancel_mute)
        textView.ellipsize = TextUtils.TruncateAt.END
        textView.setPadding(AutoSizeEtx.dp(2f), 0, 0, 0)
        layout.addView(textView, LayoutParamsFactory.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL))
        muteTextView = textView
        addView(layout, 0, LayoutParamsFactory.createFrameParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL))
        layout.isVisible = false
        layout.setOnClickListener {
            // ignore taps while the tip is still faded out
            if (it.alpha > 0.1f)
            {
                unmutePlayer()
            }
        }
        layout
    }

    // 32dp icon button at the right edge with a 12dp end margin, left visible after the mute
    // sequence; like the pill, it unmutes only once faded in past 0.1 alpha.
    private val playerMuteStationView by lazy {
        val view = PlayerMuteStationView(this.context)
        view.setBackgroundResource(R.drawable.bg_video_player_mute)
        view.setImageResource(R.drawable.ic_voice_mute)
        view.scaleType = ImageView.ScaleType.CENTER_INSIDE
        val padding = AutoSizeEtx.dp(8f)
        view.setPadding(padding, padding, padding, padding)
        addView(view, LayoutParamsFactory.createFrame(32, 32f, Gravity.RIGHT, 0f, 0f, 12f, 0f))
        view.realMargin = AutoSizeEtx.dp(9f)
        view.setOnClickListener {
            if (it.alpha > 0.1f)
            {
                unmutePlayer()
            }
        }
        view.isVisible = false
        view
    }

    // Centered toast whose text is rewritten on each showSpeedTips call.
    private val speedTipsView by lazy {
        val view = OptionTextView(this.context)
        val padding = AutoSizeEtx.dp(12f)
        view.setPadding(padding, padding, padding, padding)
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.marginStart = AutoSizeEtx.dp(20f)
        params.marginEnd = AutoSizeEtx.dp(20f)
        params.gravity = Gravity.CENTER
        view.layoutParams = params
        view.setBackgroundResource(R.drawable.bg_video_net_tips_strong)
        view.gravity = Gravity.CENTER
        view.isVisible = false
        view.setTextColor(Color.WHITE)
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(13f))
        view.isVisible = false
        addView(view)
        view
    }
    // A single Runnable instance, so removeCallbacks can cancel a pending hide before a new one is
    // posted.
    private val hideSpeedTipsTask = Runnable { hideSpeedTips() }

    private val volumeTipsView by lazy {
        val view = OptionTextView(this.context)
        val padding = AutoSizeEtx.dp(12f)
        view.setPadding(padding, padding, padding, padding)
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.marginStart = AutoSizeEtx.dp(20f)
        params.marginEnd = AutoSizeEtx.dp(20f)
        params.gravity = Gravity.CENTER
        view.layoutParams = params
        view.text = LocaleController.getString("VolumeTips", R.string.VolumeTips)
        view.setBackgroundResource(R.drawable.bg_video_net_tips_strong)
        view.gravity = Gravity.CENTER
        view.isVisible = false
        view.setTextColor(Color.WHITE)
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(13f))
        view.isVisible = false
        addView(view)
        view
    }
    // Cached after the first successful lookup in shouldShowVolumeTips.
    private var audioManager: AudioManager? = null
    // tipsTrack version at which the volume tip last appeared; it keeps the tip from appearing
    // twice for the same queue version.
    private var lastVolumeVersion: Int = 0
    private val hideVolumeTipsTask = Runnable { hideVolumeTips() }
    private var muteTextView: AnimatorTextView? = null
    // Mute animation in progress; listeners compare callbacks against it so a superseded set is
    // ignored, and it returns to null when the set ends.
    private var tipsAnimatorSet: AnimatorSet? = null
    private var muteAnimView: LottieAnimationView? = null

    // Speed-change notifications are received only while attached; onDetachedFromWindow removes
    // the observer again.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.videoSpeedChange);
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.videoSpeedChange);
    }

    // Margins are recomputed from getTopMargin on every pass, so the offset never builds up: with
    // a base of 24px and an offset of 40px, topMargin becomes 64px each time. This must happen
    // before super.onMeasure so layout uses the new margins.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val offset = topOffsetProvider?.getTopOffset() ?: 0
        children.forEach {
            if (it is TopMarginHolder)
            {
                val marginParams = it.layoutParams as LayoutParams
                marginParams.topMargin = it.getTopMargin() + offset
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun showMuteTips()
    {
        tipsTrack.enqueue(muteTipsView)
    }

    // Only videoSpeedChange is handled; other ids are ignored.
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?)
    {
        if (id == NotificationCenter.videoSpeedChange)
        {
            showSpeedTips()
        }
    }

    fun showNetWorkTips()
    {
        tipsTrack.enqueue(netWorkTipsView)
    }

    // Shows or hides the panel and returns the same value as isVideoDisabled.
    fun updateDisableVideoView(): Boolean
    {
        return if (isVideoDisabled())
        {
            disableVideoView.isVisible = true
            true
        } else
        {
            disableVideoView.isVisible = false
            false
        }
    }

    fun showPlayerMuteTips()
    {
        tipsTrack.enqueue(playerMuteTipsView)
    }

    // If the controller is not muted, this runs unmutePlayer instead. Otherwise it mutes the
    // player and, unless a sequence is running or the icon is already shown, plays a one-shot
    // sequence. The pill fades in over 0–150 ms, the label widens from 0 starting at 100 ms, the
    // pill fades out at 30250–30400 ms, and the icon fades in at 30350–30500 ms.
    fun mutePlayer()
    {
        if (VoiceMuteController.instance.isMuted())
        {
            FeedVideoManager.getCurrentAccountInstance().setMute(true)
        } else
        {
            unmutePlayer()
            return
        }

        if (tipsAnimatorSet?.isRunning == true || playerMuteStationView.isVisible)
        {
            return
        }

        // Both views become visible at alpha 0 first, so they take part in layout and measuring
        // before they fade in.
        playerMuteTipsView.alpha = 0f
        playerMuteTipsView.isVisible = true
        playerMuteStationView.alpha = 0f
        playerMuteStationView.isVisible = true

        // The pill is visible but at alpha 0 here, so the margin is set at once rather than
        // animated.
        updateMuteTipsMargin()

        // measure the label at its natural width, then collapse it so it can grow in
        val textView = muteTextView
        textView?.layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        playerMuteTipsView.measure(
            MeasureSpec.makeMeasureSpec(AndroidUtilities.displaySize.x, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(AndroidUtilities.displaySize.y, MeasureSpec.AT_MOST)
        )
        // If muteTextView is null, toWidth is 0 and no width animator is added below.
        val toWidth = muteTextView?.measuredWidth ?: 0
        textView?.layoutParams?.width = 0

        val animatorSet = AnimatorSet()
        val appearAlpha = ObjectAnimator.ofFloat(playerMuteTipsView, "alpha", 0f, 1f)
        appearAlpha.duration = 150L
        // Every animator is joined with "with", so all of them start together and their order
        // comes only from each startDelay.
        val appearSet = animatorSet.play(appearAlpha)
        textView?.let {
            val widthAnim = ObjectAnimator.ofInt(it, "animWidth", 0, toWidth)
            widthAnim.startDelay = 100
            appearSet.with(widthAnim)

        }

        val disappearAlpha = ObjectAnimator.ofFloat(playerMuteTipsView, "alpha", 1f, 0f)
        disappearAlpha.startDelay = 30250
        disappearAlpha.duration = 150L
        appearSet.with(disappearAlpha)

        val animAlpha = ObjectAnimator.ofFloat(playerMuteStationView, "alpha", 0f, 1f)
        animAlpha.startDelay = 30350L
        animAlpha.duration = 150L
        appearSet.with(animAlpha)

        tipsAnimatorSet = animatorSet
        // Start and cancel act on muteAnimView only when the callback belongs to the current set.
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                if (tipsAnimatorSet == animation) {
                    muteAnimView?.playAnimation()
                }
            }

            // Clearing the set here lets the guard in mutePlayer pass again, although a visible
            // mute icon still blocks a new sequence until unmutePlayer hides it.
            override fun onAnimationEnd(animation: Animator) {
                if (tipsAnimatorSet == animation) {
                    tipsAnimatorSet = null
                }
            }

            override fun onAnimationCancel(animation: Animator) {
                if (tipsAnimatorSet == animation) {
                    muteAnimView?.cancelAnimation()
                }
            }

            override fun onAnimationRepeat(animation: Animator) = Unit
        })
        animatorSet.start()
    }

    // Removes the pill from the queue, clears the mute state in both the controller and the
    // player, and cancels a running sequence. AnimatorSet.cancel also sends onAnimationEnd, which
    // clears tipsAnimatorSet. It then hides both mute views and may show the volume tip.
    fun unmutePlayer()
    {
        tipsTrack.removeNode(playerMuteTipsView)
        VoiceMuteController.instance.setMuted(false)
        FeedVideoManager.getCurrentAccountInstance().setMute(false)
        tipsAnimatorSet?.let {
            if (it.isRunning)
            {
                it.cancel()
            }
        }
        playerMuteTipsView.isVisible = false
        playerMuteStationView.isVisible = false
        showVolumeTips()
    }

    // The top margin is 50dp while another tip is active in tipsTrack and 10dp otherwise. A pill
    // already showing slides over 100 ms through realMarginForAnim, while a hidden or transparent
    // one jumps straight to the new value. NetWorkTipsView and MuteTipsView call this on start so
    // the pill moves below them.
    fun updateMuteTipsMargin()
    {
        val activeTask = tipsTrack.active
        // leave room below another active tip
        val marginTop = AutoSizeEtx.dp(if (activeTask != null && activeTask != playerMuteTipsView) 50f else 10f)
        if (playerMuteTipsView.isVisible && playerMuteTipsView.alpha > 0f)
        {
            if (marginTop != playerMuteTipsView.realMargin)
            {
                val topMargin = playerMuteTipsView.realMargin
                val animator = ObjectAnimator.ofInt(playerMuteTipsView, "realMarginForAnim", topMargin, marginTop)
                animator.duration = 100L
                animator.start()
            }
        } else
        {
            playerMuteTipsView.realMargin = marginTop
        }
    }

    // Keeps the tip up for 3 s, and a repeated call replaces the pending hide so the timer
    // restarts.
    fun showVolumeTips()
    {
        if (shouldShowVolumeTips())
        {
            lastVolumeVersion = tipsTrack.version
            volumeTipsView.isVisible = true
            removeCallbacks(hideVolumeTipsTask)
            postDelayed(hideVolumeTipsTask, 3000L)
        }
    }

    // True only when the music stream volume is 0 or less and the tip has not yet appeared for the
    // current queue version. For example, at volume 0 with version 3 and lastVolumeVersion 3, the
    // result is false. It also returns false if the audio service lookup throws.
    fun shouldShowVolumeTips(): Boolean
    {
        val audioManager = audioManager ?: try
        {
            val systemService = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager = systemService
            systemService
        } catch (e: Throwable)
        {
            return false
        }
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) <= 0 && lastVolumeVersion != tipsTrack.version
    }

    // Does nothing once the tip has started today; otherwise the size check runs off the main
    // thread.
    fun checkCacheClearTips()
    {
        cacheClearTipsView.currentDay = System.currentTimeMillis() / (1000L * 60L * 60L * 24L)
        if (cacheClearTipsView.currentDay != cacheCheckDay)
        {
            Utilities.globalQueue.postRunnable {
                checkCacheSize()
            }
        }
    }

    private fun showCacheClearTips()
    {
        tipsTrack.enqueue(cacheClearTipsView)
    }

    // Runs on Utilities.globalQueue and sums the sizes of two cache directories. Above
    // 1,048,576,000 bytes it returns to the UI thread, because enqueueing the tip shows views.
    private fun checkCacheSize()
    {
        val totalSize = CacheControlActivity.getDirectorySizePublic(FileLoader.checkDirectory(2), 0) + CacheControlActivity.getDirectorySizePublic(FileLoader.checkDirectory(101), 0)
        if (totalSize > 1000L * 1024L * 1024L)
        {
            AndroidUtilities.runOnUIThread { showCacheClearTips() }
        }
    }

    fun hideSpeedTips()
    {
        speedTipsView.isVisible = false
        removeCallbacks(hideSpeedTipsTask)
    }

    fun hideVolumeTips()
    {
        removeCallbacks(hideVolumeTipsTask)
        volumeTipsView.isVisible = false
    }

    // Maps the speed setting index to a label and formats it into the toast; for example, index 2
    // gives "1.5", and any index outside 0–4 gives "?". The toast stays for 1.5 s, and each new
    // speed change restarts that timer.
    public fun showSpeedTips()
    {
        val text = VideoSpeedSettingView.getSavedSpeedIndex()
        when (text)
        {
            0 -> "0.75"
            1 -> "1"
            2 -> "1.5"
            3 -> "2"
            4 -> "3"
            else -> "?"
        }.let {
            LocaleController.formatString("VideoSpeedTips", R.string.VideoSpeedTips, it)
        }.also {
            speedTipsView.text = it
            speedTipsView.isVisible = true
            removeCallbacks(hideSpeedTipsTask)
            postDelayed(hideSpeedTipsTask, 1500L)
        }
    }

    // Passes the skin change on to every child that implements SkinSupportable.
    override fun applySkin()
    {
        super.applySkin()
        children.forEach { if (it is SkinSupportable) it.applySkin() }
    }

    // Base top margin of a child, to which onMeasure adds the provider offset.
    interface TopMarginHolder
    {
        fun getTopMargin(): Int
    }

    interface TopOffsetProvider
    {
        fun getTopOffset(): Int
    }

    interface FloatClickListener
    {
        fun onFloatClick(view: View)
        fun onMobileClick(view: View)
        fun onWifiClick(view: View)
    }

    // The tip runs only on a day when it has not yet started. On start it writes today into
    // settings and into cacheCheckDay, which stops both isRunning and checkCacheClearTips until
    // the day number changes. Any setPriority call hides it.
    inner class CacheClearTipsView(
        context: Context,
    ) : VideoCacheTipsView(context), TransferTask
    {
        private var trackVersion: Int = 0

        // days since the epoch; the tip is shown at most once per day
        var currentDay: Long = System.currentTimeMillis() / (1000L * 60L * 60L * 24L)

        override fun setPriority(priority: Int)
        {
            isVisible = false
        }

        override fun isRunning(): Boolean
        {
            // Recomputed on each call. For example, 1,700,000,000,000 ms divided by 86,400,000 ms
            // gives day 19675.
            currentDay = System.currentTimeMillis() / (1000L * 60L * 60L * 24L)
            return currentDay != cacheCheckDay
        }

        override fun start()
        {
            // Records the queue version at start, which getVersion then reports.
            trackVersion = tipsTrack.version
            MessagesController.getInstance(accountId).mainSettings.edit().putLong("cache_check", currentDay).apply()
            cacheCheckDay = currentDay
            isVisible = true
        }

        override fun getTotalBytes(): Long
        {
            return 3000L
        }

        override fun getVersion(): Int
        {
            return trackVersion
        }

        override fun addListener(track: TrackQueue)
        {
        }

        override fun removeListener(track: TrackQueue)
        {
        }
    }

    // The tip runs only while playerMuted is true and the network is mobile. Starting it shows the
    // tip and pushes the mute pill down through updateMuteTipsMargin.
    inner class NetWorkTipsView(
        context: Context
    ) : BaseTopMarginTextView(context), TransferTask
    {
        private var trackVersion: Int = 0

        override fun setPriority(priority: Int)
        {
            isVisible = false
        }

        override fun isRunning(): Boolean
        {
            return playerMuted && NetworkStatus.isMobile()
        }

        override fun start()
        {
            trackVersion = tipsTrack.version
            isVisible = true
            updateMuteTipsMargin()
        }

        override fun getTotalBytes(): Long
        {
            return 3000L
        }

        override fun getVersion(): Int
        {
            return trackVersion
        }

        override fun addListener(track: TrackQueue)
        {

        }

        override fun removeListener(track: TrackQueue)
        {
        }
    }

    // The tip runs while the controller reports muted, and like the network tip it moves the mute
    // pill down when it starts.
    inner class MuteTipsView(
        context: Context
    ) : BaseTopMarginTextView(context), TransferTask
    {
        private var trackVersion: Int = 0

        override fun setPriority(priority: Int)
        {
            isVisible = false
        }

        override fun isRunning(): Boolean
        {
            return VoiceMuteController.instance.isMuted()
        }

        override fun start()
        {
            trackVersion = tipsTrack.version
            isVisible = true
            updateMuteTipsMargin()
        }

        override fun getTotalBytes(): Long
        {
            return 3000L
        }

        override fun getVersion(): Int
        {
            return trackVersion
        }

        override fun addListener(track: TrackQueue)
        {
        }

        override fun removeListener(track: TrackQueue)
        {
        }
    }

    // Always reports itself as running, and setPriority leaves it as it is. start does not show
    // the view directly: it calls mutePlayer, which fades the pill in, or unmutes if the
    // controller is not muted.
    inner class PlayerMuteTipsView(
        context: Context
    ) : MarginCompatLinearLayout(context), TransferTask
    {
        private var trackVersion: Int = 0

        override fun setPriority(priority: Int)
        {

        }

        override fun isRunning(): Boolean
        {
            return true
        }

        override fun start()
        {
            trackVersion = tipsTrack.version
            mutePlayer()
        }

        override fun getTotalBytes(): Long
        {
            return 0L
        }

        override fun getVersion(): Int
        {
            return trackVersion
        }

        override fun addListener(track: TrackQueue)
        {
        }

        override fun removeListener(track: TrackQueue)
        {
        }
    }

    // On detach, a running sequence is ended rather than cancelled, which jumps every animator to
    // its final value. The pill finishes at alpha 0, the icon at alpha 1, and onAnimationEnd
    // clears tipsAnimatorSet.
    inner class PlayerMuteStationView(
        context: Context
    ) : BaseMarginLayout(context)
    {
        override fun onDetachedFromWindow()
        {
            super.onDetachedFromWindow()
            tipsAnimatorSet?.let {
                if (it.isRunning)
                {
                    it.end()
                }
            }
        }
    }

    // Reports a base top margin of 0, so when onMeasure adjusts it, only the provider offset
    // applies.
    class DisableVideoView(
        context: Context
    ) : NetworkTipStrongView(context)
    {
        override fun getTopMargin(): Int
        {
            return 0
        }
    }
}
