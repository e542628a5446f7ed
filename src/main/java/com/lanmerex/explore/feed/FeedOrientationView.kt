/*
 * A full-screen landscape video view for feed items: it inflates its layout, points the base
 * class's abstract widgets at the binding's views, and handles taps, screen lock, the more menu
 * and the speed tip. The usual order is rotateToLandscape, which saves the activity orientation
 * and registers activeInstance, then setVideoPlayerView, which moves the shared player view into
 * this view's container. Attaching to a window wires the listeners and the speed observer.
 * exitFullScreen undoes all of this and passes the player view back through ExitListener. The
 * locked, controlsHidden and savedOrientation fields are shared by the click handlers, the
 * auto-hide task and the exit path.
 */
package com.lanmerex.explore.feed

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.disk.api.getFileId
import app.scope.getViewScope
import com.airbnb.lottie.LottieAnimationView
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.layoutinflate.OkLayoutInflater
import com.lanmerex.player.VideoSize
import com.lanmerex.video.VideoSpeedSettingView
import com.lanmerex.video.VoiceMuteController
import com.lanmerex.video.player.FeedVideoManager
import com.lanmerex.view.AvatarView
import com.lanmerex.view.SeekbarView
import kotlinx.coroutines.CoroutineScope
import app.ui2.SkinHelper
import java.lang.ref.WeakReference
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.R
import org.telegram.messenger.databinding.LayoutFeedOrienationBinding
import network.NetworkStateManager
import skin.widget.OptionTextView

class FeedOrientationView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FeedVideoView(context, attrs, defStyleAttr), Animator.AnimatorListener,
    NotificationCenter.NotificationCenterDelegate {

    /**
     * The inflater is created on first access, which happens in init.
     */
    private val okInflaterLazy = lazy { createInflater(context) }
    private val okLayoutInflater: OkLayoutInflater by okInflaterLazy
    /**
     * Assigned only inside the inflate callback, so the binding-backed overrides below can be used
     * only after that callback has run.
     */
    private lateinit var binding: LayoutFeedOrienationBinding
    /**
     * Holds the view given to setVideoPlayerView so that exitFullScreen can hand it back to the
     * listener.
     */
    private var videoPlayerView: ViewGroup? = null
    var exitListener: ExitListener? = null
    /**
     * While true, a tap on this view can only close the more menu; the lockScreen button toggles
     * it.
     */
    private var locked: Boolean = false
    /**
     * Mirrors the last argument to setControlsVisible: true means the top and bottom bars are
     * gone.
     */
    private var controlsHidden: Boolean = false

    /** 倍速提示气泡，延迟初始化 */
    private val speedTipsViewLazy = lazy { createSpeedTipsView(context, this) }
    /**
     * Reading it the first time creates the bubble and adds it as a child of this view.
     */
    private val speedTipsView: OptionTextView by speedTipsViewLazy
    /**
     * The same Runnable instance is kept so removeCallbacks can cancel a hide that is already
     * pending.
     */
    private val hideSpeedTipsRunnable = Runnable { hideSpeedTips() }

    /**
     * Kept as one instance so a pending auto-hide can be cancelled before a new one is posted.
     */
    private val lockAutoHideRunnable = Runnable {
        // Only an explicit false stops the task; a null controller at that moment lets the
        // controls be hidden.
        if (playerController?.isPlaying == false) return@Runnable
        if (isMoreMenuShowing()) return@Runnable
        setControlsVisible(true) // -> 隐藏控制条
    }

    /**
     * Called with the inflated root after it is added to this view; the default does nothing.
     */
    var inflateCallback: (View) -> Unit = {}

    fun interface ExitListener {
        /**
         * 视频播放器已退出全屏
         *
         * @param container 播放器容器
         * @param close 播放是否已结束
         */
        fun onExit(container: ViewGroup?, close: Boolean)
    }

    init {
        // The callback binds the root, styles the mobile-network tip, connects the menu callback,
        // adds the root at full size, and only then notifies inflateCallback.
        okLayoutInflater.inflate(R.layout.layout_feed_orienation, this) {
            binding = LayoutFeedOrienationBinding.bind(it)
            binding.mobileNetTips.text = LocaleController.getString("use_mobile_net", R.string.use_mobile_net)
            val drawable = ContextCompat.getDrawable(context, R.drawable.bg_feed_net)
            drawable?.let { bg ->
                val color = R.color.chats_actionBackground
                // MULTIPLY multiplies the background's pixels by the action colour, tinting it
                // while keeping its alpha.
                bg.colorFilter = PorterDuffColorFilter(
                    ContextCompat.getColor(context, color),
                    PorterDuff.Mode.MULTIPLY
                )
                binding.mobileNetTips.background = bg
                SkinHelper.bindDrawable(LayoutInflater.from(context), bg, color)
            }
            // 绑定横屏更多菜单的 callback
            binding.menuMorePop.callback = object : HorizontalVideoMenu.Callback2 {
                // The menu uses this view as its host, and dismissing it leaves full screen
                // without marking playback as finished.
                override fun getContainer(): FrameLayout = this@FeedOrientationView
                override fun onDismiss() = exitFullScreen(false)
                override fun onMenuAction() = hideMoreMenu()
            }
            addView(it, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            inflateCallback(it)
        }
    }

    private fun createInflater(context: Context): OkLayoutInflater {
        return OkLayoutInflater(context)
    }

    override fun bindCaption(message: MessageObject) {
        super.bindCaption(message)
        // With no caption, the avatar is anchored top and bottom to the back button, so it is
        // vertically centred on it, and its top margin is cleared.
        if (message.caption.isNullOrEmpty()) {
            val lp = binding.ivAvatar.layoutParams as? ConstraintLayout.LayoutParams
            if (lp != null) {
                lp.topToTop = R.id.bt_back
                lp.bottomToBottom = R.id.bt_back
                lp.topMargin = 0
                binding.ivAvatar.layoutParams = lp
            }
        }
    }

    /**
     * Null here, because the player view is placed in binding.videoContainer by
     * setVideoPlayerView.
     */
    override val videoContainer: ViewGroup?
        get() = null

    override val playBtn: View
        get() = binding.btPlay
    override val bufferLoadingView: LottieAnimationView
        get() = binding.bufferLoading
    override val likeView: LottieAnimationView
        get() = binding.like
    override val likeBtn: View
        get() = binding.like
    override val downloadView: LottieAnimationView
        get() = binding.download
    override val downloadBtn: View
        get() = binding.download
    override val forwardBtn: View
        get() = binding.forward
    override val videoDesc: TextView
        get() = binding.videoDesc
    override val videoOwner: TextView
        get() = binding.videoOwner
    override val dragTimeGroup: View
        get() = binding.dragTimeGroup
    override val curTime: TextView
        get() = binding.curTime
    override val totalTime: TextView
        get() = binding.totalTime
    override val evravioBtn: ImageView
        get() = binding.evravio
    override val seekBar: SeekbarView
        get() = binding.seekBar
    override val ivAvatar: AvatarView
        get() = binding.ivAvatar
    override val mobileNetTips: View
        get() = binding.mobileNetTips
    override val videoDetail: View?
        get() = null
    override val toastContainer: FrameLayout
        get() = binding.toastContainer
    override val viewScope: CoroutineScope
        get() = binding.root.getViewScope()

    /**
     * Showing the container reveals the player view that setVideoPlayerView placed inside it.
     */
    override fun hideVideoThumb() {
        binding.videoContainer.visibility = View.VISIBLE
    }

    override fun setLoading2(loading: Boolean) {
    }

    override fun bindClickListeners() {
        super.bindClickListeners()
        binding.btBack.setOnClickListener { exitFullScreen(false) }
        binding.exitFullScreen.setOnClickListener { exitFullScreen(false) }
        // The checks run in priority order, so an open menu is closed even while locked. Hidden
        // controls are brought back before any play toggle, and a visible, running buffer
        // animation swallows the tap.
        setOnClickListener {
            when {
                isMoreMenuShowing() -> hideMoreMenu()
                locked -> Unit
                controlsHidden -> {
                    controlsHidden = false
                    // Passing false shows the bars again, and the follow-up call hides them after
                    // 3 s if playback is running.
                    setControlsVisible(false)
                    scheduleLockAutoHide()
                }
                binding.bufferLoading.isAnimating && binding.bufferLoading.visibility != View.GONE -> Unit
                else -> {
                    // The new state is computed before startOrPause: playing gives false, and a
                    // null controller counts as paused, so it gives true.
                    val newIsPlay = !(playerController?.isPlaying ?: false)
                    callback?.updatePlayState(newIsPlay)
                    VoiceMuteController.instance.setForeground(newIsPlay)
                    playerController?.startOrPause()
                }
            }
        }
        forwardBtn.setOnClickListener { feedVideoPresenter.forwardMessage(messageObject, true) }
        videoOwner.setOnClickListener { feedVideoPresenter.openVideo(messageObject, true) }
        ivAvatar.setOnClickListener { feedVideoPresenter.openVideo(messageObject, true) }
        videoDesc.setOnClickListener { feedVideoPresenter.openVideo(messageObject, true) }
        // Locking hides the controls and unlocking shows them; the icon itself changes only when
        // the Lottie animation ends, through onAnimationEnd.
        binding.lockScreen.setOnClickListener {
            locked = !locked
            if (locked) {
                playOpenLockAnimation()
                setControlsVisible(true)
            } else {
                playCloseLockAnimation()
                setControlsVisible(false)
            }
        }
        binding.menuMore.setOnClickListener {
            // 已展开就收起;否则弹出菜单并播放位移动画
            val isMenuDisplayed = isMoreMenuShowing()
            if (isMenuDisplayed) {
                hideMoreMenu()
            } else {
                showMoreMenu()
            }
        }
    }

    /** 根据 [locked] 状态刷新锁屏图标 */
    fun updateLockIcon() {
        // locked==true 表示当前锁定,显示闭锁图标;
        // locked==false 表示当前解锁,显示开锁图标
        val res = if (locked) R.drawable.ic_screen_lock else R.drawable.ic_screen_unlock
        // Clearing the image first makes the static icon replace whatever drawable the lock
        // animation left behind.
        binding.lockScreen.setImageDrawable(null)
        binding.lockScreen.setImageResource(res)
    }

    /**
     * 视频正在播放 -> 3s 后隐藏控制条
     * 视频没有播放 -> 保持展开态
     */
    fun scheduleLockAutoHide() {
        // Nothing is scheduled when paused. Each call cancels any pending task and posts a new
        // 3000 ms one, and the task checks the state again when it runs.
        AndroidUtilities.cancelRunOnUIThread(lockAutoHideRunnable)
        if (playerController?.isPlaying == true) {
            AndroidUtilities.runOnUIThread(lockAutoHideRunnable, 3000L)
        }
    }

    /** [visible] 为 true 时隐藏控制条，为 false 时显示控制条 */
    fun setControlsVisible(visible: Boolean) {
        // Hiding also hides the mobile-data tip (setLoading). Showing restores the bars, rebinds the
        // caption, shows the tip while a network is available and takes the play button state from
        // the controller.
        controlsHidden = visible
        if (visible) {
            binding.bottomViewGroup.visibility = View.GONE
            binding.topViewGroup.visibility = View.GONE
            binding.videoDesc.visibility = View.GONE
            binding.btPlay.visibility = View.GONE
            setLoading(false)
        } else {
            binding.bottomViewGroup.visibility = View.VISIBLE
            binding.topViewGroup.visibility = View.VISIBLE
            messageObject?.let { bindCaption(it) }
            setLoading(NetworkStateManager.isNetworkAvailable())
            updatePlayButton(playerController?.isPlaying ?: false)
        }
    }

    fun bindVideo(messageObject: MessageObject) {
        // messageObject is stored before the bind and refresh calls, and the player listener is
        // bound last.
        this.messageObject = messageObject
        bindMessage(messageObject)
        setLikeState(messageObject.getFileId(), false)
        feedVideoPresenter.refreshLikeState()
        playerController?.bindListener()
    }

    fun playCloseLockAnimation() {
        val lock = binding.lockScreen
        lock.setBackgroundResource(0)
        lock.setAnimation(R.raw.close_lock_screen)
        // This view is registered as the listener so onAnimationEnd can switch to the matching
        // static icon.
        lock.addAnimatorListener(this)
        lock.playAnimation()
    }

    fun playOpenLockAnimation() {
        val lock = binding.lockScreen
        lock.setBackgroundResource(0)
        lock.setAnimation(R.raw.lock_screen)
        lock.addAnimatorListener(this)
        lock.playAnimation()
    }

    /**
     * 展示横屏更多菜单
     */
    fun showMoreMenu() {
        // The menu is bound to the current fragment and message before it appears, so its actions
        // apply to this video.
        binding.menuMorePop.bind(baseFragment, messageObject)
        showMoreMenuAnimated()
    }

    fun isMoreMenuShowing(): Boolean {
        return binding.menuMorePop.visibility == View.VISIBLE
    }

    /** 更多菜单进入动画: 位移+渐显 */
    fun showMoreMenuAnimated() {
        // Visibility is set before the animation starts, so isMoreMenuShowing reports true at
        // once. The menu then slides from -50 px to 0 while fading from 0 to 1 over 250 ms.
        binding.menuMorePop.visibility = View.VISIBLE
        val translate = ObjectAnimator.ofFloat(binding.menuMorePop, "translationY", -50f, 0f)
        translate.duration = 250
        translate.interpolator = LinearInterpolator()

        val alpha = ObjectAnimator.ofFloat(binding.menuMorePop, "alpha", 0f, 1f)
        alpha.duration = 250

        val anim = AnimatorSet()
        anim.playTogether(translate, alpha)
        anim.start()
    }

    fun hideMoreMenu() {
        // Closes at once, without any animation.
        binding.menuMorePop.visibility = View.GONE
    }

    fun exitFullScreen(close: Boolean) {
        // The controller is recycled first. The saved orientation is then restored, the
        // registration cleared and the window view removed, and the listener is told last.
        playerController?.recycler()
        val wm =
            baseFragment?.parentActivity?.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        // 恢复进入横屏时保存的方向
        savedOrientation?.let { baseFragment?.parentActivity?.requestedOrientation = it }
        // The registration is cleared only when it still points at this instance, so a newer
        // instance stays registered.
        if (activeInstance?.get() == this) activeInstance = null
        // Removal happens only while attached and when the activity provides a WindowManager.
        if (isAttachedToWindow && wm != null) {
            wm.removeView(this)
        }
        // close is true only on the onPlayEnd path, and the listener gets the player view back so
        // it can reparent it.
        exitListener?.onExit(videoPlayerView, close)
        callback = null
    }

    fun setVideoPlayerView(playerView: ViewGroup) {
        videoPlayerView = playerView
        (playerView.parent as ViewGroup).removeView(playerView)
        binding.videoContainer.addView(playerView)
    }

    /**
     * Runs on every attach, so the click listeners and seek bar are set up again and the controls'
     * auto-hide is scheduled again.
     */
    private fun setupOnAttach() {
        bindClickListeners()
        initSeekBar()
        NotificationCenter.getGlobalInstance()
            .addObserver(this, NotificationCenter.videoSpeedChange)
        updatePlayButton(FeedVideoManager.getCurrentAccountInstance().isPlaying())
        scheduleLockAutoHide()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setupOnAttach()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Mirrors the observer added in setupOnAttach; the lock animation is cancelled so it does
        // not keep running after detach.
        NotificationCenter.getGlobalInstance()
            .removeObserver(this, NotificationCenter.videoSpeedChange)
        binding.lockScreen.cancelAnimation()
    }

    override fun changeHorizonPlayBtnVisible(show: Boolean, videoSize: VideoSize) {
    }

    /**
     * Whenever playback starts, the 3 s auto-hide of the controls is scheduled again.
     */
    override fun setPlayBtState(isPlay: Boolean) {
        super.setPlayBtState(isPlay)
        if (isPlay) {
            scheduleLockAutoHide()
        }
    }

    /**
     * Reaching the end of the video leaves full screen with close set to true.
     */
    override fun onPlayEnd() {
        exitFullScreen(true)
    }

    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        updateLockIcon()
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        // A speed change closes the more menu, since the speed is chosen there, and shows the
        // speed tip.
        if (id == NotificationCenter.videoSpeedChange) {
            hideMoreMenu()
            showSpeedTips()
        }
    }

    /**
     * 用户调整倍速 -> 显示当前倍速提示,1.5s 后隐藏
     */
    private fun showSpeedTips() {
        // The selected index maps directly to a label, for example index 2 gives "1.5", and any
        // other index gives "?".
        val speed = when (VideoSpeedSettingView.getSavedSpeedIndex()) {
            0 -> "0.75"; 1 -> "1"; 2 -> "1.5"; 3 -> "2"; 4 -> "3"; else -> "?"
        }
        speedTipsView.text =
            LocaleController.formatString("VideoSpeedTips", R.string.VideoSpeedTips, speed)
        speedTipsView.visibility = View.VISIBLE
        // Removing the pending hide first restarts the 1.5 s window: changes at 0 s and at 1.0 s
        // hide the tip at 2.5 s.
        removeCallbacks(hideSpeedTipsRunnable)
        postDelayed(hideSpeedTipsRunnable, 1500)
    }

    private fun hideSpeedTips() {
        speedTipsView.visibility = View.GONE
        removeCallbacks(hideSpeedTipsRunnable)
    }

    /** 创建倍速提示气泡并添加到 [owner] */
    private fun createSpeedTipsView(context: Context, owner: FeedOrientationView): OptionTextView {
        // Builds a centred, wrap-content bubble with 12 dp padding, 20 dp side margins and white
        // 13 dp text, starting hidden.
        val tips = OptionTextView(context)
        val pad = AutoSizeEtx.dp(12f)
        tips.setPadding(pad, pad, pad, pad)
        tips.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            marginStart = AutoSizeEtx.dp(20f)
            marginEnd = AutoSizeEtx.dp(20f)
            gravity = Gravity.CENTER
        }
        tips.setBackgroundResource(R.drawable.bg_video_net_tips_strong)
        tips.gravity = Gravity.CENTER
        tips.visibility = View.GONE
        tips.setTextColor(Color.WHITE)
        tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(13f))
        tips.visibility = View.GONE
        owner.addView(tips)
        return tips
    }

    companion object {
        /** 当前横屏实例 */
        @JvmField
        var activeInstance: WeakReference<FeedOrientationView?>? = null
    }

    // 存储进入横屏前的原方向,供 exitFullScreen 恢复;null 表示未设定
    private var savedOrientation: Int? = null

    /**
     * 进入横屏:保存当前方向并强制横屏，同时登记当前实例。
     */
    fun rotateToLandscape() {
        // The current orientation is captured before landscape is forced; without a parent
        // activity it stays null and exitFullScreen restores nothing.
        savedOrientation = baseFragment?.parentActivity?.requestedOrientation
        baseFragment?.parentActivity?.requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        activeInstance = WeakReference(this)
    }

    fun setMoreMenuDisplayed(displayed: Boolean) {
        // The flag is passed straight to the menu's setCollectVisible.
        binding.menuMorePop.setCollectVisible(displayed)
    }
}
