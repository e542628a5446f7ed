package com.lanmerex.explore.feed

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.isVisible
import app.cyvoro.AccountHelper
import app.bot.BotLinkUtils
import app.bot.ForegroundAccountState
import app.analytics4.StatsReporter
import app.disk.api.getFileId
import app.explore.callback.ExploreHostView
import app.explore.callback.FeedPlayerPresenter
import app.ui.DownloadStatusController
import app.util2.UiHelper
import com.airbnb.lottie.LottieAnimationView
import com.lanmerex.player.IPlayViewController
import com.lanmerex.video.player.FeedPlayerController
import com.lanmerex.video.player.FeedVideoManager
import com.lanmerex.view.AvatarView
import com.lanmerex.view.SeekbarView
import timeutil.toSeconds
import kotlinx.coroutines.CoroutineScope
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.BotWebViewVibrationEffect
import org.telegram.messenger.ContactsController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.R
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.Components.VideoPlayerSeekBar

/**
 * Abstract base for a feed video item. Subclasses supply the concrete views, and this class
 * connects them to a FeedPlayerPresenter and a FeedPlayerController. It then reacts to
 * IPlayViewController callbacks and to seek bar drag events.
 */
abstract class FeedVideoView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : FrameLayout(context, attrs, defStyleAttr), ExploreHostView, IPlayViewController, VideoPlayerSeekBar.SeekBarDelegate {

    /**
     * Created lazily on first access with this view as host. initSeekBar initializes it and
     * onDetachedFromWindow releases it, so it lasts as long as the view.
     */
    val feedVideoPresenter: FeedPlayerPresenter by lazy { FeedPlayerPresenter(this) }

    /**
     * Null until createPlayerController runs. Until then, triggerAutoPlay, setProgress2,
     * attachPlayer and seeking silently do nothing.
     */
    var playerController: FeedPlayerController? = null

    /**
     * Receives the play-start and play-state changes forwarded from onPlayStart and
     * setPlayBtState.
     */
    var callback: FeedPlayerView.PlayerCallback? = null

    override var baseFragment: BaseFragment? = null

    abstract val bufferLoadingView: LottieAnimationView

    abstract val curTime: TextView

    abstract val downloadBtn: View

    abstract val downloadView: LottieAnimationView

    abstract val dragTimeGroup: View

    abstract val forwardBtn: View

    abstract val ivAvatar: AvatarView

    abstract val likeBtn: View

    abstract val likeView: LottieAnimationView

    abstract val mobileNetTips: View

    abstract val evravioBtn: ImageView

    abstract val playBtn: View

    abstract val seekBar: SeekbarView

    abstract val totalTime: TextView

    abstract val videoContainer: ViewGroup?

    abstract val videoDesc: TextView

    /**
     * Nullable, so every use is a safe call that simply skips when the layout has no detail view.
     */
    abstract val videoDetail: View?

    abstract val videoOwner: TextView

    /**
     * Drag time labels, like-state matching and every click action read this value, so it must be
     * set before those paths can have any effect.
     */
    var messageObject: MessageObject? = null

    /**
     * Supplies the downloading and downloaded animation resources that setLikeState plays.
     */
    val animations = DownloadStatusController()

    abstract override val toastContainer: FrameLayout

    abstract override val viewScope: CoroutineScope

    /**
     * A null or empty caption clears the text and hides the view. Any other caption shows it.
     */
    open fun bindCaption(message: MessageObject) {
        val caption = message.caption
        if (!caption.isNullOrEmpty()) {
            videoDesc.isVisible = true
            videoDesc.text = message.caption
        } else {
            videoDesc.text = ""
            videoDesc.isVisible = false
        }
    }

    open fun setLoading2(loading: Boolean) {}

    /**
     * The mobile network tip shows only when loading is true and the presenter marks the item
     * visible. Either flag being false hides it, and requestLayout follows because the visibility
     * change can alter size.
     */
    override fun setLoading(boolean: Boolean) {
        if (boolean && feedVideoPresenter.visible) {
            mobileNetTips.isVisible = true
        } else {
            mobileNetTips.isVisible = false
        }
        requestLayout()
    }

    fun triggerAutoPlay() {
        playerController?.checkAutoPlay()
    }

    /**
     * The incoming float is applied as playback speed, not as a position.
     */
    override fun setProgress2(progress: Float) {
        playerController?.setSpeed(progress)
    }

    /**
     * When both flags are true, the like animation plays, and its end calls back here with animate
     * false to settle on the static icon. Any other combination sets the static icon directly,
     * with its selection following visible.
     */
    override fun setBarVisible(visible: Boolean, animate: Boolean) {
        if (visible && animate) {
            playLikeAnimation(visible)
        } else {
            likeView.setImageResource(R.drawable.icon_video_like)
            likeView.isSelected = visible
        }
    }

    /**
     * Updates for other messages are dropped: id must equal the current message's file id.
     */
    override fun setLikeState(id: Long?, liked: Boolean) {
        val matches = id == messageObject?.getFileId()
        if (!matches) return

        // The cached state takes precedence. Its downloading animation loops, and the saved
        // selection is not applied in that branch.
        val cached = feedVideoPresenter.isCached(messageObject)
        val saved = feedVideoPresenter.isSaved(messageObject)
        if (cached) {
            downloadView.apply {
                // -1 loops the animation indefinitely
                repeatCount = -1
            }.let {
                playAnimation(it, animations.downloadingIconRes)
            }
        } else {
            downloadView.apply {
                // The downloaded animation plays once, and only when the item is both saved and
                // liked. Otherwise the drawable is cleared and the static selector background
                // shows.
                if (saved && liked) {
                    cancelAnimation()
                    repeatCount = 0
                    playAnimation(this, animations.downloadedIconRes)
                } else {
                    cancelAnimation()
                    setImageDrawable(null)
                    setBackgroundResource(R.drawable.selector_video_download)
                }
            }
            downloadView.isSelected = saved
        }
    }

    /**
     * Positive dialog ids are looked up as users. Zero and negative ids are negated and looked up
     * as chats, so -100 fetches chat 100, and a missing entry passes null to the avatar.
     */
    fun bindAvatar(message: MessageObject) {
        val dialogId = message.dialogId
        if (dialogId > 0) {
            val user: TLRPC.User? = MessagesController.getInstance(AccountHelper.currentAccount()).getUser(dialogId)
            ivAvatar.setUser(user)
        } else {
            val chat: TLRPC.Chat? = MessagesController.getInstance(AccountHelper.currentAccount()).getChat(-dialogId)
            ivAvatar.setChat(chat)
        }
    }

    /**
     * Shown only when there is a message, its account has a bot id, and the message has a magnet
     * link or hash. Otherwise GONE removes it from the layout.
     */
    fun bindEvravioButton(message: MessageObject?) {
        val showEvravio = message != null &&
                ForegroundAccountState.hasBotId(message.currentAccount) &&
                BotLinkUtils.hasMagnetOrHash(message)
        evravioBtn.visibility = if (showEvravio) View.VISIBLE else View.GONE
    }

    /**
     * Must run before any drag events arrive, because it registers this view as the seek bar
     * listener.
     */
    fun initSeekBar() {
        feedVideoPresenter.initialize()
        seekBar.seekBarListener = this
        seekBar.videoPlayerSeekbar.apply {
            setPhotoViewerDragNotificationsEnabled(true)
        }
    }

    /**
     * While playing, the button becomes INVISIBLE (keeping its space). When not, it shows and the
     * buffer spinner stops. onBuffering checks this visibility, so the spinner never appears over
     * a visible play button.
     */
    fun updatePlayButton(playWhenReady: Boolean) {
        if (playWhenReady) {
            setLoading2(false)
            playBtn.visibility = View.INVISIBLE
        } else {
            playBtn.visibility = View.VISIBLE
            onBuffering(false)
        }
    }

    /**
     * Replaces any previous controller and registers this view as its callback target, which is
     * how the IPlayViewController methods below are reached.
     */
    fun createPlayerController() {
        playerController = FeedPlayerController().apply {
            iPlayViewController = this@FeedVideoView
        }
    }

    /**
     * Does nothing without a controller.
     */
    fun attachPlayer() {
        val controller = playerController ?: return
        feedVideoPresenter.savePlaybackPosition(messageObject, controller)
    }

    /**
     * The chat lookup negates the dialog id, while the user lookup uses it raw. When both exist,
     * the chat title wins.
     */
    fun bindMessage(message: MessageObject) {
        bindCaption(message)
        val chat = MessagesController.getInstance(AccountHelper.currentAccount()).getChat(-message.dialogId)
        val user = MessagesController.getInstance(AccountHelper.currentAccount()).getUser(message.dialogId)
        when {
            chat != null -> {
                videoOwner.isVisible = true
                videoOwner.text = chat.title
            }

            user != null -> {
                videoOwner.isVisible = true
                videoOwner.text = ContactsController.formatName(user.first_name, user.last_name)
            }

            else -> {
                videoOwner.text = ""
                videoOwner.isVisible = false
            }
        }
        bindAvatar(message)
        bindEvravioButton(message)
        feedVideoPresenter.updateFavoriteState(message)
        // Position saving stays off until onPlayStart turns it back on, so a freshly bound item
        // saves nothing before playback begins.
        feedVideoPresenter.savePositionEnabled = false
    }

    /**
     * Shared by drag commit and drag cancel. It hides the drag time labels, brings back the detail
     * view and refreshes the like state.
     */
    fun restoreAfterDrag() {
        dragTimeGroup.isVisible = false
        videoDetail?.isVisible = true
        feedVideoPresenter.refreshLikeState()
    }

    fun playAnimation(lottie: LottieAnimationView, res: Int) {
        lottie.apply {
            setAnimation(res)
            // Resource 0 removes the static background so it does not show behind the animation.
            setBackgroundResource(0)
        }.also {
            it.playAnimation()
        }
    }

    fun updatePresenterState(visible: Boolean) {
        feedVideoPresenter.visible = visible
    }

    fun playLikeAnimation(liked: Boolean) {
        likeView.apply {
            setBackgroundResource(0)
            setAnimation(R.raw.video_like)
            // Only onAnimationEnd acts. It captures liked and ends on the static icon through
            // setBarVisible with animate false, while a cancel leaves the view as it is.
            addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    likeView.removeAnimatorListener(this)
                    likeView.setImageDrawable(null)
                    setBarVisible(liked, false)
                }

                override fun onAnimationCancel(animation: Animator) {
                    likeView.removeAnimatorListener(this)
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
        }.also {
            it.playAnimation()
        }
    }

    override fun changeScreenOn(keepScreenOn: Boolean) {
        // Only an Activity context has a window to flag. With any other context the request is
        // ignored.
        if (context is Activity) {
            if (keepScreenOn) {
                (context as Activity).window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                (context as Activity).window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
    }

    override fun onBuffering(loading: Boolean) {
        if (loading) {
            // The spinner starts only while the play button is hidden, that is, during playback.
            if (playBtn.visibility != View.VISIBLE) {
                bufferLoadingView.visibility = VISIBLE
                bufferLoadingView.playAnimation()
            }
        } else {
            bufferLoadingView.cancelAnimation()
            bufferLoadingView.visibility = GONE
        }
    }

    /**
     * Stops the three Lottie views and releases the presenter. Because the presenter is lazy, this
     * creates it if it was never used.
     */
    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        downloadView.apply {
            removeAllAnimatorListeners()
            cancelAnimation()
        }
        bufferLoadingView.apply {
            removeAllAnimatorListeners()
            cancelAnimation()
        }
        likeView.apply {
            removeAllAnimatorListeners()
            cancelAnimation()
        }
        feedVideoPresenter.release()
    }

    /**
     * Records the message and notifies the callback, then re-enables the position saving that
     * bindMessage turned off.
     */
    override fun onPlayStart() {
        StatsReporter.recordMessage(messageObject)
        callback?.onPlayStart()
        feedVideoPresenter.savePositionEnabled = true
    }

    /**
     * Called repeatedly during a drag, with per as a fraction of the duration. For a duration of
     * 120 and per 0.25, the current label uses 30 and the total uses 120, each passed through
     * toSeconds before formatting.
     */
    override fun onSeekBarContinuousDrag(per: Float) {
        mobileNetTips.isVisible = false
        dragTimeGroup.isVisible = true
        videoDetail?.isVisible = false
        messageObject?.let {
            curTime.text = AndroidUtilities.formatDuration((it.duration * per).toSeconds(), true)
            totalTime.text = AndroidUtilities.formatDuration(it.duration.toSeconds(), true)
        }
    }

    /**
     * Releasing the thumb restores the detail view and reports the seek, then seeks the controller
     * to the fraction.
     */
    override fun onSeekBarDrag(per: Float) {
        restoreAfterDrag()
        FeedVideoManager.getCurrentAccountInstance().reportPlaybackSeek()
        playerController?.seekTo(per)
    }

    /**
     * The drag flag is cleared on the shared account instance here and set in onSeekBarDragStart,
     * bracketing the drag.
     */
    override fun onSeekBarDragEnd() {
        FeedVideoManager.getCurrentAccountInstance().setPlaybackDrag(false)
    }

    override fun onSeekBarDragStart() {
        FeedVideoManager.getCurrentAccountInstance().setPlaybackDrag(true)
    }

    /**
     * A cancel restores the UI without seeking.
     */
    override fun onSeekBarEventCancel() {
        restoreAfterDrag()
    }

    override fun setCacheProgress(percentage: Float) {
        seekBar.setBufferedProgress(percentage)
    }

    override fun setPlayBtState(playWhenReady: Boolean) {
        updatePlayButton(playWhenReady)
        callback?.onPlayStateChange(playWhenReady)
    }

    override fun setPlayProgress(percentage: Float) {
        seekBar.setProgress(percentage)
    }

    /**
     * Joins the localized error prefix and the message with a single space.
     */
    override fun showPlayErrorToast(msg: String) {
        Toast.makeText(context, UiHelper.getLocalizedString(context, R.string.play_error) + " " + msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Each tap runs its presenter action and a heavy haptic pulse. Every handler passes the
     * current message, which may be null.
     */
    open fun bindClickListeners() {
        likeBtn.setOnClickListener {
            feedVideoPresenter.toggleLike(messageObject)
            BotWebViewVibrationEffect.IMPACT_HEAVY.vibrate()
        }
        downloadBtn.setOnClickListener {
            feedVideoPresenter.startPlayback(messageObject)
            BotWebViewVibrationEffect.IMPACT_HEAVY.vibrate()
        }
        forwardBtn.setOnClickListener {
            feedVideoPresenter.forwardMessage(messageObject)
            BotWebViewVibrationEffect.IMPACT_HEAVY.vibrate()
        }
        evravioBtn.setOnClickListener {
            feedVideoPresenter.scrollToMessage(messageObject)
            BotWebViewVibrationEffect.IMPACT_HEAVY.vibrate()
        }
    }
}
