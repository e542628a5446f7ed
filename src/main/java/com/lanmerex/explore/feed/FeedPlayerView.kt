/*
 * Shows one feed video in a list page: its thumbnail, player surface, seek bar, buttons and owner
 * info, all on views from the inflated layout binding. bindFeedMessage loads a message. It resets
 * the views, binds the metadata and thumbnail, builds a player controller and prepares playback
 * with a config from the callback. The horizontal button moves playback into a full-screen
 * FeedOrientationView added through WindowManager. When that view exits, it hands the player view
 * back through onFloatingExit. The isFloating and floatingViewRef fields track that mode. While it
 * lasts, end-of-play events are kept from the host.
 */
package com.lanmerex.explore.feed

import action.BatchAction
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.lanmerex.player.IPlayConfigProvider
import com.lanmerex.player.VideoSize
import com.lanmerex.video.VideoTgFragment
import com.lanmerex.view.AvatarView
import com.lanmerex.view.SeekbarView
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import app.disk.api.getFileId
import app.util.DurationUtils
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.FileLoader
import org.telegram.messenger.ImageLocation
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.R
import org.telegram.messenger.databinding.LayoutFeedPlayerviewBinding
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.BaseFragment
import kotlin.Unit
import app.scope.ViewScopes.getViewScope
import app.ui2.SkinHelper
import app.analytics2.EventTracker
import utils.updatePikpakButton

class FeedPlayerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : FeedVideoView(context, attrs, defStyleAttr), FeedOrientationView.ExitListener {

    private val binding: LayoutFeedPlayerviewBinding

    /**
     * True from attachFloatingView until onFloatingExit; onPlayEnd checks it to hold back the
     * host's end callback.
     */
    private var isFloating = false
    /**
     * handleSeekTouch uses isDragging and touchStartX to delay handing touches to the seek bar
     * until a real horizontal drag starts.
     */
    private var isDragging = false
    private var touchStartX = 0f
    /**
     * Extra offset, in pixels, added to the computed top margin of the horizontal button.
     */
    var horizontalMarginTop = 0
    /**
     * A weak reference, so horizontalRoot returns null once the floating layout is gone or exit
     * has cleared it.
     */
    private var floatingViewRef: WeakReference<FrameLayout>? = null

    /**
     * Invoked with a fragment by dispatchFragment, which setBaseFragment calls with the parent
     * fragment.
     */
    var tabLayoutRegisterCall: BatchAction? = null

    val horizontalRoot: FrameLayout?
        get() = floatingViewRef?.get()

    /**
     * Inflates with attachToParent true, so the layout's views become children of this view, and
     * reports the time taken to EventTracker.
     */
    init {
        val startTime = System.currentTimeMillis()
        binding = LayoutFeedPlayerviewBinding.inflate(LayoutInflater.from(context), this, true)
        val inflateCost = System.currentTimeMillis() - startTime
        EventTracker.trackViewInflate(inflateCost, FeedPlayerView::class.java.simpleName)
        initView(context)
    }

    /**
     * Tints the mobile-network tip background with chats_actionBackground through a MULTIPLY
     * filter, and binds the drawable to that color through SkinHelper.
     */
    private fun initView(context: Context) {
        binding.mobileNetTips.text = LocaleController.getString("use_mobile_net", R.string.use_mobile_net)

        binding.horizontalBtn.text = LocaleController.getString("VideoHorizontal", R.string.VideoHorizontal)

        ContextCompat.getDrawable(context, R.drawable.bg_feed_net)?.apply {
            this.colorFilter = PorterDuffColorFilter(
                ContextCompat.getColor(
                    context, R.color.chats_actionBackground
                ), PorterDuff.Mode.MULTIPLY
            )
            binding.mobileNetTips.background = this

            LayoutInflater.from(context).run {
                SkinHelper.bindDrawable(this, this@apply, R.color.chats_actionBackground)

            }
        }
    }

    /**
     * Click listeners, seek bar setup and favorite state are applied again on every attach, not
     * only once at construction.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        restoreVideoState()
    }

    private fun restoreVideoState() {
        bindClickListeners()

        initSeekBar()

        feedVideoPresenter.updateFavoriteState(messageObject)
    }

    /**
     * Uses the size closest to 720 as the main image. When the size closest to 70 is null or
     * empty, it returns before setting the aspect ratio or showing the thumbnail.
     */
    private fun bindThumbnail(messageObject: MessageObject) {
        val document = messageObject.document ?: return
        val thumb =
            FileLoader.getClosestPhotoSizeWithSize(document.thumbs, 720)
        val thumb2 =
            FileLoader.getClosestPhotoSizeWithSize(document.thumbs, 70)
        if (thumb2 is TLRPC.TL_photoSizeEmpty || thumb2 == null) {
            return
        }

        binding.videoThumb.imageReceiver.setNeedsQualityThumb(true)
        binding.videoThumb.imageReceiver.setShouldGenerateQualityThumb(true)
        // For a 1280x720 thumbnail, the ratio is about 1.78, so at a width of 1080 the thumbnail
        // height is about 608.
        val ratio = thumb.w / thumb.h.toFloat()

        binding.aspectLayout.setAspectRatio(ratio,0)

        binding.videoThumb.setSize(width, DurationUtils.roundToInt(width / ratio))

        binding.videoThumb.visibility = VISIBLE
        // The stripped thumb, when present, is the placeholder; otherwise the small size is loaded
        // as the placeholder image.
        if (messageObject.strippedThumb != null) {
            binding.videoThumb.setImage(
                ImageLocation.getForDocument(
                    thumb, document
                ),
                "124_70",
                null,
                null,
                messageObject.strippedThumb,
                null,
                null,
                1,
                messageObject
            )
        } else {
            binding.videoThumb.setImage(
                ImageLocation.getForDocument(thumb, messageObject.document),
                "124_70",
                ImageLocation.getForDocument(thumb2, messageObject.document),
                "124_70_b",
                null,
                0L,
                1,
                messageObject
            )
        }
    }

    /**
     * An ACTION_DOWN only records the start x and is not forwarded. A move is passed on only after
     * it has gone more than 10 pixels from that x, so small jitters and vertical scrolls never
     * reach the seek bar.
     */
    fun handleSeekTouch(event: MotionEvent?) {
        if (event != null) {
            if (event.action == MotionEvent.ACTION_DOWN) {
                touchStartX = event.x
                isDragging = false
                return
            } else if (event.action == MotionEvent.ACTION_MOVE && !isDragging && abs(event.x - touchStartX) > 10) {
                // the first horizontal move past the threshold starts a drag on the seek bar
                event.action = MotionEvent.ACTION_DOWN
                isDragging = true
            } else if (event.action == MotionEvent.ACTION_MOVE && !isDragging) {
                return
            } else if (event.action == MotionEvent.ACTION_UP) {
                touchStartX = 0f
            }
        }

        binding.seekBar.handleTouch(
            event?.action ?: 0, event?.x ?: 0f, binding.seekBar.height.toFloat()
        )
        binding.seekBar.invalidate()
    }

    fun dispatchFragment(fragment: BaseFragment?) {
        tabLayoutRegisterCall?.invoke(fragment)
    }

    /**
     * The tab-layout hook receives the parent of the given fragment, not the fragment itself.
     */
    override var baseFragment: BaseFragment?
        get() = super.baseFragment
        set(fragment) {
            super.baseFragment = fragment
            dispatchFragment(fragment?.parentFragment)
        }

    /**
     * The duration string is ignored by this view.
     */
    override fun setDurationText(duration: String) {
    }

    /**
     * The button is always repositioned first, then shown only for portrait.
     */
    override fun changeHorizonPlayBtnVisible(portrait: Boolean, videoSize: VideoSize) {
        updateHorizontalBtnMargin(videoSize)
        if (portrait) {
            binding.horizontalBtn.visibility = VISIBLE
        } else {
            binding.horizontalBtn.visibility = GONE
        }
    }

    /**
     * The ratio is height over width, and NaN becomes 0. For a 1080x2400 display and a 1920x1080
     * video, the ratio is 0.5625. The virtual size is (2400 + 1080 * 0.5625) / 2, which is
     * 1503.75, about 1504, plus horizontalMarginTop.
     */
    fun updateHorizontalBtnMargin(videoSize: VideoSize) {
        val videoRatio = videoSize.run {
            val ratio = (height / width.toFloat()).takeIf { !it.isNaN() } ?: 0f
            return@run ratio
        }
        val screenShortSize = AndroidUtilities.displaySize.run { min(x, y) }
        val screenLongSize = AndroidUtilities.displaySize.run { max(x, y) }
        val virtualSize = DurationUtils.roundToInt((screenLongSize + screenShortSize * videoRatio) / 2)
        val marginTop = virtualSize + horizontalMarginTop

        (binding.horizontalBtn.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            topMargin = marginTop
            binding.horizontalBtn.layoutParams = this
        }
    }

    /**
     * Nothing is added to the window here. attachFloatingView runs only when the
     * FeedOrientationView's inflate callback fires, with full-screen params.
     */
    fun showFloatingPlayer() {
        val windowManager =
            baseFragment?.parentActivity?.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        val layoutParams = WindowManager.LayoutParams().apply {
            height = WindowManager.LayoutParams.MATCH_PARENT
            width = WindowManager.LayoutParams.MATCH_PARENT
        }

        val horizontalLayout = FeedOrientationView(context)
        horizontalLayout.inflateCallback = {
            attachFloatingView(it, horizontalLayout, windowManager, layoutParams)
        }
    }

    override fun bindClickListeners() {
        super.bindClickListeners()
        // The button hides itself; onFloatingExit shows it again.
        binding.horizontalBtn.setOnClickListener {
            showFloatingPlayer()
            binding.horizontalBtn.visibility = GONE
        }
        binding.apply {
            // Inside binding.apply, setOnClickListener belongs to this view, so a tap anywhere
            // toggles playback. Playback toggles only when bufferLoading.isAnimating is false or the
            // loading view is gone. The host is told the new state first, and the speed setting is
            // applied before startOrPause. With no controller, shouldPlay is true.
            setOnClickListener {
                if (!bufferLoading.isAnimating || bufferLoading.visibility == GONE) {
                    val shouldPlay = !(playerController?.isPlaying ?: false)
                    callback?.updatePlayState(shouldPlay)
                    feedVideoPresenter.applySpeedSetting()
                    playerController?.startOrPause()
                }
            }
        }
        videoOwner.setOnClickListener {
            feedVideoPresenter.openVideo(messageObject)
        }
        ivAvatar.setOnClickListener {
            feedVideoPresenter.openVideo(messageObject)
        }

        videoDesc.setOnClickListener {
            feedVideoPresenter.openVideo(messageObject)
        }

        // The empty touch overlay needs the seek bar and info group to route touches to them.
        binding.emptyTouchView.run {
            this.seekbarView = binding.seekBar
            this.videoInfoViewGroup = binding.info
        }
    }

    override fun setThumbVisible(visible: Boolean) {
        if (visible) {
            binding.videoThumb.visibility = VISIBLE
        } else {
            binding.videoThumb.visibility = GONE
        }
    }

    /**
     * The returned view is detached from the floating layout before it is added back, because
     * Android refuses to add a view that still has a parent. The flags are then cleared, the
     * progress is rewound on request, and the favorite state is refreshed.
     */
    override fun onExit(view: ViewGroup?, resetProgress: Boolean) {
        val parent = view?.parent as ViewGroup
        parent.removeView(view)

        binding.videoContainer.addView(view)

        binding.horizontalBtn.visibility = VISIBLE
        floatingViewRef = null
        isFloating = false
        if (resetProgress) {
            playerController?.seekTo(0f)
        }
        feedVideoPresenter.updateFavoriteState(messageObject)
    }

    /**
     * These getters map the base class's abstract views onto the binding. likeBtn and likeView are
     * the same Lottie view, and so are downloadBtn and downloadView.
     */
    override val likeBtn: View get() = binding.like
    override val playBtn: View get() = binding.btPlay
    override val forwardBtn: View get() = binding.forward
    override val downloadBtn: View get() = binding.download
    override val curTime: TextView get() = binding.curTime
    override val totalTime: TextView get() = binding.totalTime
    override val toastContainer: FrameLayout get() = binding.emptyTouchView
    override val videoDetail: View get() = binding.videoDetail
    override val videoOwner: TextView get() = binding.videoOwner
    override val videoDesc: TextView get() = binding.videoDesc
    override val evravioBtn: ImageView get() = binding.evravio
    override val dragTimeGroup: View get() = binding.dragTimeGroup
    override val ivAvatar: AvatarView get() = binding.ivAvatar
    override val mobileNetTips: View get() = binding.mobileNetTips
    override val seekBar: SeekbarView get() = binding.seekBar
    override val bufferLoadingView: LottieAnimationView get() = binding.bufferLoading
    override val videoContainer: ViewGroup get() = binding.aspectLayout
    override val likeView: LottieAnimationView get() = binding.like
    override val downloadView: LottieAnimationView get() = binding.download
    /**
     * Hides the thumbnail and makes the player container visible in one step.
     */
    override fun hideVideoThumb() {
        setThumbVisible(false)
        binding.aspectLayout.visibility = VISIBLE
    }

    /**
     * The scope is looked up from binding.root on each access rather than stored.
     */
    override val viewScope
        get() = getViewScope(binding.root)

    /**
     * These are the host's hooks for autoplay, looping, play config, message permission and
     * play-state reports.
     */
    interface PlayerCallback {
        fun isAutoPlaying(): Boolean

        fun updatePlayState(isPlaying: Boolean)

        fun onPlayEnd()

        fun onPlayStart()
        fun onPlayStateChange(isPlaying: Boolean)

        fun getPlayConfigProvider(): IPlayConfigProvider

        fun isAutoPlayEnabled(): Boolean

        fun isLooping(): Boolean

        fun isMessageAllowed(messageObject: MessageObject): Boolean
    }

    /**
     * While floating, the same callback is also given to the landscape view by attachFloatingView.
     */
    override fun onPlayEnd() {
        if (!isFloating) {
            callback?.onPlayEnd()
        }
    }

    /**
     * The order matters. resetViews clears the old surface before bindMessage, the like state and
     * the thumbnail are set. createPlayerController must come before any playerController call.
     * With autoplay, start is called before prepareVideo gets the config, and the speed setting is
     * applied last.
     */
    fun bindFeedMessage(messageObject: MessageObject) {
        this@FeedPlayerView.messageObject = messageObject
        resetViews()

        bindMessage(messageObject)

        val id = messageObject.getFileId()

        setLikeState(id, false)

        bindThumbnail(messageObject)

        createPlayerController()

        updatePlayButton(callback?.isAutoPlaying() ?: false)

        if (callback?.isAutoPlaying() == true) {
            playerController?.start()
        }

        callback?.apply {
            playerController?.prepareVideo(
                this.getPlayConfigProvider().getPlayConfig(
                    binding.aspectLayout,
                    messageObject,
                    callback?.isAutoPlaying() ?: true,
                    callback?.isLooping() ?: false
                )
            )

            this@FeedPlayerView.feedVideoPresenter.applySpeedSetting()
        }
    }

    /**
     * removeAllViews drops the previous video's surface from the aspect layout, so surfaces never
     * pile up across rebinds.
     */
    fun resetViews() {
        binding.horizontalBtn.visibility = GONE
        binding.seekBar.setProgress(0f)
        binding.seekBar.setBufferedProgress(0f)
        binding.aspectLayout.removeAllViews()
    }

    fun startPlayer() {
        playerController?.start()
    }

    fun pausePlayer() {
        playerController?.pause()
    }

    fun bindPlayerListener() {
        playerController?.bindListener()
    }

    /**
     * The drag state is restored before the controller is recycled.
     */
    fun releasePlayer() {
        restoreAfterDrag()
        playerController?.recycler()
    }

    companion object {

        /**
         * Needs messageObject to be bound first, since it is forced non-null. isFloating is set
         * before addView so end-of-play events are held back at once, and rotation happens only
         * after the view is in the window. The feed playback in a VideoTgFragment is paused for
         * this message. The evravio button counts as allowed when there is no message or callback.
         */
        fun FeedPlayerView.attachFloatingView(
            it: View,
            horizontalLayout: FeedOrientationView,
            windowManager: WindowManager,
            layoutParams: WindowManager.LayoutParams
        ): Unit {
            floatingViewRef = WeakReference(horizontalLayout)
            horizontalLayout.setMoreMenuDisplayed(callback?.isAutoPlayEnabled() ?: false)
            horizontalLayout.exitListener = this
            horizontalLayout.callback = callback
            horizontalLayout.baseFragment = baseFragment
            horizontalLayout.bindVideo(messageObject!!)
            horizontalLayout.setVideoPlayerView(binding.aspectLayout)
            horizontalLayout.updatePresenterState(feedVideoPresenter.visible)
            isFloating = true
            windowManager.addView(horizontalLayout, layoutParams)
            horizontalLayout.rotateToLandscape()
            (baseFragment as? VideoTgFragment)?.let { fragment ->
                messageObject?.let { fragment.pausePlayback(it) }
            }
            horizontalLayout.evravioBtn.updatePikpakButton(
                messageObject?.let { callback?.isMessageAllowed(it) } ?: true, true
            )
            return Unit
        }
    }
}
