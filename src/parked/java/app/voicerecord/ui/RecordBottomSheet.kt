/*
 * Runs a full-screen voice-recording dialog in which a press-and-drag gesture, forwarded through
 * handleTouch, is mapped to a VoiceButtonState and pushed to the VoiceRecordController presenter,
 * which holds the current state. Four presenter flows are collected in the root view's scope and
 * redrawn by the apply methods, so the presenter decides what is visible and this class only
 * mirrors it. The class is also the presenter's VoiceMessageHost: it reads chat context from
 * chatActivity and shows the timer, waveform and playback progress the presenter sends back.
 * onCreate must run before touches or flows are used, because binding is only set there; detaching
 * from the window stops and destroys the presenter.
 */
package app.voicerecord.ui

import android.app.Activity
import android.app.Dialog
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import app.analytics.Analytics
import app.diagnostics.PerfLogger
import app.resources.StringResources
import app.scope.ViewScopes
import com.lanmerex.common.AutoSizeEtx
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessageSuggestionParams
import org.telegram.messenger.R
import org.telegram.messenger.databinding.LayoutRecordBottomSheetBinding
import org.telegram.tgnet.tl.TL_stories
import org.telegram.ui.ActionBar.AlertDialog
import org.telegram.ui.ChatActivity
import org.telegram.ui.Components.ChatActivityEnterView

/**
 * chatActivity may be null; then the host getters return null or 0, showForMessage passes 0 as the
 * class guid, and a back press shows no discard confirmation.
 */
class RecordBottomSheet(
    private val chatActivity: ChatActivity?,
    private val context: Activity,
) : Dialog(context), VoiceMessageHost, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Set in onCreate and null before it; getViewScope uses !!, so calling it before onCreate
     * throws NullPointerException.
     */
    private var binding: LayoutRecordBottomSheetBinding? = null
    /**
     * Screen x of the cancel button's right edge. Zero means the positions have not been measured
     * yet, and cacheViewPositions uses that as its only check.
     */
    private var voiceCancelRight = 0
    /**
     * Screen x of the voice-to-text button's left edge; drag targets right of it select
     * voice-to-text.
     */
    private var voiceToTextLeft = 0
    /**
     * Screen-space bounds matching MotionEvent raw coordinates, filled by cacheViewPositions.
     */
    private val bottomVoiceRect = RectF()
    private val lockVoiceRect = RectF()
    /**
     * True when voice-to-text was started by tapping from LOCK_VOICE_KEEP; setWaveform then still
     * draws the waveform. A drag onto voice-to-text clears it.
     */
    private var lockedVoice = false
    /**
     * Root height at the previous global layout; 0 means there is no baseline yet, so the first
     * callback only records the height.
     */
    private var lastLayoutHeight = 0

    /**
     * Lazy, so the controller is created on first use, which may be setEnterViewDelegate before
     * the dialog is ever shown.
     */
    private val presenter by lazy { VoiceRecordController(this) }

    override fun getViewScope(): CoroutineScope? {
        // The scope is tied to the inflated root, so this works only after onCreate.
        return ViewScopes.getViewScope(binding!!.root)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the inflation is timed; the elapsed milliseconds are logged under this class's
        // simple name.
        val time = System.currentTimeMillis()
        binding = LayoutRecordBottomSheetBinding.inflate(LayoutInflater.from(context), null, false)
        val txml = System.currentTimeMillis() - time
        PerfLogger.logTime(txml, RecordBottomSheet::class.java.simpleName)
        // Window features must be requested before setContentView, or Android throws; hence this
        // sits between inflation and setting the content.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(binding!!.root)

        // Flow collectors start last, after the presenter is started and the views have their
        // texts and listeners, so the first emitted states land on set-up views.
        setupWindow()
        setupViews()
        presenter.start()
        launchFlowCollectors()

        binding?.centerTip?.setRecordPresenter(presenter)
        binding?.centerTipRecordFinish?.setRecordPresenter(presenter)

        Analytics.reportLanguageEvent()
    }

    enum class VoiceButtonState {
        BOTTOM_VOICE_SELECTED,
        VOICE_CANCEL_SELECTED,
        VOICE_TO_TEXT_SELECTED,
        LOCK_VOICE_SELECTED,
        LOCK_VOICE_KEEP,
        RECORD_PAUSE,
        VOICE2TEXT_FINISH,
    }

    /**
     * centerTip's start here is paired with stop in onDetachedFromWindow.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        binding?.centerTip?.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The presenter is notified of the detach before it is destroyed; the layout listener is
        // removed so a later layout cannot call back into this dialog.
        presenter.onDetached()
        binding?.centerTip?.stop()
        presenter.destroy()
        binding?.root?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
    }

    /**
     * The window fills the screen with a translucent background. The dialog is not cancelable, so
     * back and outside taps never close it directly.
     */
    private fun setupWindow() {
        window?.apply {
            setBackgroundDrawable(
                ColorDrawable(
                    this.context.resources.getColor(R.color.black_10)
                )
            )
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        setCancelable(false)
        // The listener also sees ACTION_DOWN, but only the key-up opens the confirmation, so it
        // appears once per press. Returning false leaves the event unconsumed, and since the
        // dialog is not cancelable the back key does not close it.
        setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                showDiscardConfirm()
            }
            false
        }
    }

    private fun setupViews() {
        binding?.apply {
            voiceCancelDesc.text =
                LocaleController.getString("voice_cancel_desc", R.string.voice_cancel_desc)

            keepRecordDesc.text = LocaleController.getString("keep_record", R.string.keep_record)

            bottomVoiceDesc.text =
                LocaleController.getString("release_to_send", R.string.release_to_send)
            send.text = LocaleController.getString("Send", R.string.Send)
            voiceToTextFailureTips.text =
                LocaleController.getString("ai_translate_to_limit", R.string.ai_translate_to_limit)

            voice2textTips.text = LocaleController.getString("feature_ing", R.string.feature_ing)

            // Playback toggles only in LOCK_VOICE_KEEP or RECORD_PAUSE; taps in any other state
            // are ignored.
            playVoiceBt.setOnClickListener {
                when (presenter.recordButtonState) {
                    VoiceButtonState.LOCK_VOICE_KEEP,
                    VoiceButtonState.RECORD_PAUSE -> {
                        presenter.togglePlayback()
                    }
                    else -> {}
                }
            }
            bottomVoice.setOnClickListener {
                // In RECORD_PAUSE or VOICE_TO_TEXT_SELECTED the already recorded voice is sent; in
                // other states sendRecording is used. Both paths close the dialog.
                if (presenter.recordButtonState == VoiceButtonState.RECORD_PAUSE ||
                    presenter.recordButtonState == VoiceButtonState.VOICE_TO_TEXT_SELECTED
                ) {
                    presenter.sendRecordedVoice()
                    dismiss()
                } else {
                    presenter.sendRecording()
                    dismiss()
                }
            }

            voiceCancel.setOnClickListener {
                finishRecording()
            }

            voiceToText.setOnClickListener {

                // Three tap meanings: pause when in RECORD_PAUSE, send the recognized text when in
                // VOICE2TEXT_FINISH, start conversion when in LOCK_VOICE_KEEP; other states ignore
                // the tap.
                if (presenter.recordButtonState == VoiceButtonState.RECORD_PAUSE) {
                    pausePlayback()
                } else if (presenter.recordButtonState == VoiceButtonState.VOICE2TEXT_FINISH) {
                    // Null or empty recognized text sends nothing and keeps the dialog open.
                    if (!rightTip.getText2Send().isNullOrEmpty()) {
                        presenter.sendText(binding?.rightTip?.getText2Send())
                        dismiss()
                    }
                } else if (presenter.recordButtonState == VoiceButtonState.LOCK_VOICE_KEEP) {
                    // Set before starting so setWaveform keeps drawing the waveform during
                    // conversion.
                    lockedVoice = true
                    startVoiceToTextAndDismiss()
                }

            }


            btOnce.setOnClickListener {
                presenter.selectOnce()
            }

            // Unsupported locales get a not-supported label from StringResources instead of the
            // normal voice-to-text label.
            if (isUnsupportedLocale()) {
                voiceToTextDesc.text =
                    StringResources.getString(context, R.string.voice_to_text_not_support)
            } else {
                voiceToTextDesc.text =
                    LocaleController.getString("voice_to_text", R.string.voice_to_text)
            }

            // The second cancel button behaves exactly like voiceCancel.
            binding?.cancelVoice2?.setOnClickListener {
                finishRecording()
            }

            binding?.sendOrigVoice?.setOnClickListener {
                presenter.sendRecordedVoice()
                dismiss()
            }

            updateVoice2TextTipIcon()
            updateVoiceToTextFailureIcon()
        }
    }

    /**
     * Starts conversion, then calls pausePlayback 500 ms later through the root's message queue;
     * the dialog itself stays open.
     */
    private fun startVoiceToTextAndDismiss() {
        presenter.startVoiceToText()
        binding?.root?.postDelayed({
            pausePlayback()
        }, 500)
    }


    private fun finishRecording() {
        // In RECORD_PAUSE or VOICE2TEXT_FINISH the recording is released; in every other state it
        // is cancelled. Either way the dialog closes.
        if (presenter.recordButtonState == VoiceButtonState.RECORD_PAUSE ||
            presenter.recordButtonState == VoiceButtonState.VOICE2TEXT_FINISH
        ) {
            presenter.releaseRecording()
        } else {
            presenter.cancelRecording()
        }
        dismiss()
    }

    private fun showDiscardConfirm() {
        // Shown through chatActivity, so with no activity nothing appears; confirming discards via
        // finishRecording, and Continue passes a null listener, so it only closes the alert.
        val builder = AlertDialog.Builder(context, null)
        builder.setTitle(
            LocaleController.getString("DiscardVoiceMessageTitle", R.string.DiscardVoiceMessageTitle)
        )
        builder.setMessage(
            LocaleController.getString("DiscardVoiceMessageDescription", R.string.DiscardVoiceMessageDescription)
        )
        builder.setPositiveButton(
            LocaleController.getString("DiscardVoiceMessageAction", R.string.DiscardVoiceMessageAction)
        ) { _, _ ->
            finishRecording()
        }
        builder.setNegativeButton(LocaleController.getString("Continue", R.string.Continue), null)
        chatActivity?.showDialog(builder.create())
    }

    private fun pausePlayback() {
        presenter.pause()
    }

    // Screen bounds of the touch targets are measured once, on the first touch event.
    private fun cacheViewPositions() {
        // If the cancel button's right edge is really at x 0, for example before it has a width,
        // measuring repeats on every touch until it is non-zero.
        if (voiceCancelRight != 0) return
        // One array is reused; each getLocationOnScreen overwrites it before it is read.
        val location = IntArray(2)
        binding?.apply {
            bottomVoice.getLocationOnScreen(location)
            // Example: bottomVoice at screen (100, 1800), size 200x200, gives the rect 100,1800 to
            // 300,2000.
            bottomVoiceRect.set(
                location[0].toFloat(),
                location[1].toFloat(),
                (location[0] + bottomVoice.width).toFloat(),
                (location[1] + bottomVoice.height).toFloat()
            )

            lockVoice.getLocationOnScreen(location)
            lockVoiceRect.set(
                location[0].toFloat(),
                location[1].toFloat(),
                (location[0] + lockVoice.width).toFloat(),
                (location[1] + lockVoice.height).toFloat()
            )

            voiceCancel.getLocationOnScreen(location)
            // Only one edge is stored per side button, because its drag area is everything left,
            // or right, of that edge.
            voiceCancelRight = location[0] + voiceCancel.width

            voiceToText.getLocationOnScreen(location)
            voiceToTextLeft = location[0]
        }
    }

    /**
     * Registered only after a voice-to-text success. A shrinking root height is read as the
     * keyboard opening: 2000 then 1200 calls adjustTipMargins(true), and 1200 then 2000 calls it
     * with false.
     */
    override fun onGlobalLayout() {
        binding?.apply {
            val height = root.height
            if (lastLayoutHeight != 0 && lastLayoutHeight != height) {
                adjustTipMargins(lastLayoutHeight > height)
            }
            lastLayoutHeight = height
        }
    }

    private fun adjustTipMargins(keyboardShown: Boolean) {
        binding?.apply {
            voiceToText.apply {
                (layoutParams as ConstraintLayout.LayoutParams).apply {
                    // The margin is 20dp with the keyboard up and 140dp otherwise; rightTip below
                    // uses 100dp otherwise.
                    bottomMargin = if (keyboardShown) AutoSizeEtx.dp(20f) else AutoSizeEtx.dp(140f)
                    // Reassigning the same params object makes the view request a new layout, so
                    // the new margin takes effect.
                    layoutParams = this
                }
            }
            rightTip.apply {
                (layoutParams as ConstraintLayout.LayoutParams).apply {
                    bottomMargin = if (keyboardShown) AutoSizeEtx.dp(20f) else AutoSizeEtx.dp(100f)
                    layoutParams = this
                }
            }
        }
    }

    /**
     * Public entry for touches from outside the dialog. Null events are ignored, positions are
     * measured first, and only MOVE and UP act; DOWN changes nothing.
     */
    fun handleTouch(event: MotionEvent?) {
        event ?: return
        cacheViewPositions()

        when (event.action) {
            MotionEvent.ACTION_MOVE -> updateSelectionByTouch(event)
            MotionEvent.ACTION_UP -> handleTouchUp()
        }
    }

    // Maps the finger position to the target it is over; areas other than the
    // bottom button only count above the bottom button's top edge.
    private fun updateSelectionByTouch(event: MotionEvent) {
        // Raw coordinates are in screen space, matching the rects measured with
        // getLocationOnScreen.
        val rawX = event.rawX
        val rawY = event.rawY

        val oldState = presenter.recordButtonState
        var newState = presenter.recordButtonState

        // The first matching branch wins, so the bottom button beats the lock column, which beats
        // voice-to-text and cancel. A finger matching no area leaves the state unchanged. Example:
        // cancel right edge 300, bottom top 1800, finger at (100, 1500) outside the lock column
        // selects VOICE_CANCEL_SELECTED.
        when {
            isTouchInBottomVoice(rawX, rawY) &&
                    newState != VoiceButtonState.BOTTOM_VOICE_SELECTED -> {
                newState = VoiceButtonState.BOTTOM_VOICE_SELECTED
            }

            rawX >= lockVoiceRect.left &&
                    rawX <= lockVoiceRect.right &&
                    rawY < bottomVoiceRect.top &&
                    newState != VoiceButtonState.LOCK_VOICE_SELECTED -> {
                newState = VoiceButtonState.LOCK_VOICE_SELECTED
            }

            rawX > voiceToTextLeft &&
                    rawY < bottomVoiceRect.top &&
                    newState != VoiceButtonState.VOICE_TO_TEXT_SELECTED -> {
                // A drag onto voice-to-text clears the tap flag, so setWaveform hides the waveform
                // during this conversion.
                lockedVoice = false
                newState = VoiceButtonState.VOICE_TO_TEXT_SELECTED
            }

            rawX < voiceCancelRight &&
                    rawY < bottomVoiceRect.top &&
                    newState != VoiceButtonState.VOICE_CANCEL_SELECTED -> {
                newState = VoiceButtonState.VOICE_CANCEL_SELECTED
            }
        }

        // The presenter is only told about real changes, not about every move event.
        if (newState != oldState) {
            presenter.updateRecordButtonState(newState)
        }
    }

    /**
     * Acts on the state left by the last move. Lock and voice-to-text keep the dialog open, send
     * and cancel close it, and other states do nothing.
     */
    private fun handleTouchUp() {
        when (presenter.recordButtonState) {
            VoiceButtonState.BOTTOM_VOICE_SELECTED -> {
                presenter.sendRecording()
                dismiss()
            }

            VoiceButtonState.LOCK_VOICE_SELECTED -> {
                presenter.lockRecording()
            }

            VoiceButtonState.VOICE_CANCEL_SELECTED -> {
                presenter.cancelRecording()
                dismiss()
            }

            VoiceButtonState.VOICE_TO_TEXT_SELECTED -> {
                startVoiceToTextAndDismiss()
            }

            else -> Unit
        }
    }

    private fun isTouchInBottomVoice(x: Float, y: Float): Boolean {
        return bottomVoiceRect.contains(x, y)
    }

    private fun launchFlowCollectors() {
        // With no binding or scope nothing is collected; each flow runs in its own coroutine in
        // the root's view scope.
        binding?.root?.let { ViewScopes.getViewScope(it) }?.apply {
            launch {
                presenter.bottomStateFlow.collect { state ->
                    applyBottomState(state)
                }
            }
            launch {
                presenter.cancelStateFlow.collect { state ->
                    applyVoiceCancelState(state)
                }
            }
            launch {
                presenter.voiceToTextFlow.collect { state ->
                    applyVoiceToTextState(state)
                }
            }
            launch {
                presenter.recordStateFlow.collect { state ->
                    applyLockVoiceState(state)
                }
            }
        }
    }

    private fun updateVoice2TextTipIcon() {
        // Both tip views get the same icon at their start edge with 4dp padding.
        val drawable = ContextCompat.getDrawable(context, R.drawable.icon_ai_to_limit)
        binding?.apply {
            voice2textTips.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            voice2textTips.compoundDrawablePadding = AutoSizeEtx.dp(4f)
        }
    }

    private fun updateVoiceToTextFailureIcon() {
        val drawable = ContextCompat.getDrawable(context, R.drawable.icon_ai_to_limit)
        binding?.apply {
            voiceToTextFailureTips.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            voiceToTextFailureTips.compoundDrawablePadding = AutoSizeEtx.dp(4f)
        }
    }


    private fun applyBottomState(state: BottomState) {
        binding?.apply {
            // The image and description follow state.selected, with tablet-specific drawables.
            bottomVoice.isClickable = state.clickable

            if (state.selected) {
                if (AndroidUtilities.isTablet()) {
                    bottomVoice.setImageResource(R.drawable.ic_bottom_voice_selected_tablet)
                } else {
                    bottomVoice.setImageResource(R.drawable.ic_bottom_voice_selected)
                }
                bottomVoiceDesc.isVisible = true
            } else {
                if (AndroidUtilities.isTablet()) {
                    bottomVoice.setImageResource(R.drawable.ic_bottom_voice_unselected_tablet)
                } else {
                    bottomVoice.setImageResource(R.drawable.ic_bottom_voice_unselected)
                }
                bottomVoiceDesc.isVisible = false
            }


            if (state.visible) {
                binding?.bottomVoice?.isVisible = true
            } else {
                binding?.bottomVoice?.isVisible = false
                binding?.send?.isVisible = false
            }
        }
    }

    private fun applyVoiceCancelState(state: CancelState) {
        binding?.apply {
            if (state.selected) {
                voiceCancelDesc.isVisible = true
                leftTip.isVisible = true
                voiceCancel.setImageResource(R.drawable.ic_voice_cancel_selected)
            } else {
                voiceCancelDesc.isVisible = false
                leftTip.isVisible = false
                voiceCancel.setImageResource(R.drawable.ic_voice_cancel_default)
            }
            voiceCancel.isVisible = state.visible
        }
    }

    private fun applyVoiceToTextState(state: VoiceToTextState) {
        binding?.apply {
            // The selected image is set first, and loadState may then replace it. States other
            // than LOADING, SUCCESS and ERROR keep only the selected image.
            if (state.selected) {
                voiceToText.setImageResource(R.drawable.ic_voice_to_text_selected)
            } else {
                voiceToText.setImageResource(R.drawable.ic_voice_to_text_default)
            }

            rightTip.isVisible = state.rightTipVisible
            voiceToTextDesc.isVisible = state.descVisible
            cancelVoice2.isVisible = state.cancelVisible
            sendOrigVoice.isVisible = state.sendOrigVisible

            when (state.loadState) {
                LoadState.LOADING -> {
                    voiceToText.setAnimation(R.raw.voice2text_loading)
                    // Resource 0 clears the background while the loading animation plays.
                    voiceToText.setBackgroundResource(0)
                    voiceToText.playAnimation()
                }

                LoadState.SUCCESS -> {
                    voiceToText.cancelAnimation()
                    voiceToText.setImageDrawable(null)
                    // Keyboard-driven margin changes start only after a successful conversion.
                    registerLayoutListener()
                    // An empty result shows the empty icon and the finish view's empty message;
                    // otherwise rightTip shows the text.
                    if (state.resultText.isEmpty()) {
                        voiceToText.setImageResource(R.drawable.ic_voice_to_text_result_empty)
                        centerTipRecordFinish.showEmpty()
                    } else {
                        voiceToText.setImageResource(R.drawable.ic_voice_to_text_result_ok)
                        rightTip.showText(state.resultText)
                    }
                }

                LoadState.ERROR -> {
                    // The failure tip is shown only for a non-empty error text and is not hidden
                    // again here.
                    if (state.errorText.isNotEmpty()) {
                        voiceToTextFailureTips.isVisible = true
                        voiceToTextFailureTips.text = state.errorText
                    }
                    voiceToText.cancelAnimation()
                    voiceToText.setImageDrawable(null)
                    voiceToText.setImageResource(R.drawable.ic_voice_to_text_failure)
                }
                else -> {}
            }
        }
    }

    private fun registerLayoutListener() {
        binding?.root?.viewTreeObserver?.addOnGlobalLayoutListener(this)
    }

    private fun applyLockVoiceState(state: RecordState) {
        binding?.apply {
            if (state.lockSelected) {
                lockVoice.setImageResource(R.drawable.ic_lock_voice_selected)
            } else {
                lockVoice.setImageResource(R.drawable.ic_lock_voice_default)
            }

            centerTip.isVisible = state.centerTipVisible
            lockVoice.isVisible = state.lockVisible
            keepRecordDesc.isVisible = state.keepRecordVisible
            btOnce.isVisible = state.onceVisible

            if (state.onceSelected) {
                btOnce.setImageResource(R.drawable.ic_voice_once_selected)
            } else {
                btOnce.setImageResource(R.drawable.ic_voice_once_default)
            }


            // Whatever this branch does to playVoiceBt, the next line sets its final visibility
            // from state.playVisible.
            if (state.showFinishedActions) {
                playVoiceBt.isVisible = true
                voiceToText.setImageResource(R.drawable.ic_voice_to_text_clicked)
                voiceCancel.setImageResource(R.drawable.ic_voice_cancel_clicked)
                bottomVoice.setImageResource(R.drawable.ic_bottom_voice_clicked)
                send.isVisible = true
            }
            playVoiceBt.isVisible = state.playVisible
            // Pausing stops the live tip; leaving pause does not restart it here.
            if (state.paused) {
                playVoiceBt.setImageResource(R.drawable.ic_record_pause)
                centerTip.stop()
            } else {
                playVoiceBt.setImageResource(R.drawable.ic_keep_record)
            }

            centerTipRecordFinish.isVisible = state.finishVisible
        }
    }

    private fun isUnsupportedLocale(): Boolean {
        // Locales are compared with equals, so a region variant such as en_GB matches neither
        // ENGLISH nor US and counts as unsupported.
        val locale = LocaleController.getInstance().currentLocale
        return locale != Locale.SIMPLIFIED_CHINESE &&
                locale != Locale.CHINESE &&
                locale != Locale.ENGLISH &&
                locale != Locale.US &&
                locale != Locale.TAIWAN &&
                locale != Locale.TRADITIONAL_CHINESE
    }

    fun setEnterViewDelegate(delegate: ChatActivityEnterView.ChatActivityEnterViewDelegate) {
        presenter.setEnterViewDelegate(delegate)
    }

    /**
     * show runs onCreate on the first show, so the views and collectors exist before the presenter
     * starts recording; the guid is 0 without a chatActivity.
     */
    fun showForMessage(
        dialogId: Long,
        message: MessageObject?,
        replyMessage: MessageObject?,
        storyItem: TL_stories.StoryItem?,
    ) {

        show()
        presenter.showRecording(
            dialogId,
            chatActivity?.classGuid ?: 0,
            message,
            replyMessage,
            storyItem
        )
    }

    override fun getMessageObject(): MessageObject? {
        return chatActivity?.getThreadMessage()
    }

    override fun getProgress(): Int {
        return chatActivity?.getQuickReplyId() ?: 0
    }

    override fun setPath(time: String) {
        // Time text from the presenter goes to the finished-recording view.
        binding?.centerTipRecordFinish?.setTime(time)
    }

    override fun setTitle(time: String) {
        // Updates the live timer in centerTip, not a window title; the window has no title
        // feature.
        binding?.centerTip?.updateTime(time)
    }

    override fun getSuggestionParams(): MessageSuggestionParams? {
        return chatActivity?.sendMessageSuggestionParams
    }

    override fun setWaveform(waveform: ByteArray) {
        // During a drag-started conversion the waveform is ignored; otherwise the live tip is
        // hidden and the finish view shows the waveform.
        if (presenter.recordButtonState == VoiceButtonState.VOICE_TO_TEXT_SELECTED && !lockedVoice) {
            return
        }
        binding?.apply {
            centerTip?.visibility = View.GONE
            centerTipRecordFinish?.visibility = View.VISIBLE
            centerTipRecordFinish?.setWaveform(waveform)
        }
    }

    override fun getFilePath(): String? {
        return chatActivity?.quickReplyShortcut
    }

    override fun setPlaybackProgress(value: Float) {
        // Forwards playback progress to the finished-recording view.
        binding?.centerTipRecordFinish?.setPlaybackProgress(value)
    }

    override fun getDuration(): Long {
        return chatActivity?.sendMonoForumPeerId ?: 0
    }

    override fun onRelease() {
        // Lets the finished-recording view release what it holds when the presenter releases.
        binding?.centerTipRecordFinish?.release()
    }

}
