/*
 * Runs a full-screen, non-cancelable dialog that turns a press-and-drag gesture into a
 * voice-message action. The caller forwards raw touch events to responseTouchEvent. That method
 * hit-tests the finger against screen rectangles measured once from the buttons and moves the
 * single state field recordBtnState between send, lock, cancel and voice-to-text targets. Lifting
 * the finger then sends, cancels, locks or starts transcription; in lock mode, button clicks
 * pause, resume, send or transcribe. RecordPresenter does the recording, playback and
 * transcription work and reports back through the IRecordView overrides, which feed the two center
 * tip views. Detaching from the window pauses audio, releases the presenter and removes the layout
 * listener.
 */
package com.lanmerex.record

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

import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.common.getViewScope
import com.lanmerex.util.safeGetString

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.R
import org.telegram.messenger.databinding.LayoutRecordBottomSheetBinding
import org.telegram.tgnet.tl.TL_stories
import org.telegram.ui.ActionBar.AlertDialog
import org.telegram.ui.ChatActivity
import org.telegram.ui.Components.ChatActivityEnterView

/**
 * parentFragment may be null: then the discard confirmation is never shown, threadMessage is null,
 * the shortcut is empty and the class guid passed to the presenter is 0. The dialog registers
 * itself as the global layout listener of its own root view.
 */
class RecordBottomDialog(private val parentFragment: ChatActivity?, private val context: Activity) : Dialog(context), IRecordView, ViewTreeObserver.OnGlobalLayoutListener {
    private var binding: LayoutRecordBottomSheetBinding? = null
    /**
     * The initial state means that lifting the finger without moving it sends the recording at
     * once.
     */
    private var recordBtnState = RecordBtnState.BOTTOM_VOICE_SELECTED
    /**
     * Both rects hold screen coordinates from getLocationOnScreen, so they can be compared
     * directly with MotionEvent rawX/rawY.
     */
    private var bottomVoiceRect = RectF()
    private var lockVoiceRect = RectF()
    /**
     * Also serves as the "already measured" flag for checkInitViewLocation: while it is 0, the
     * measurement runs again on every touch event.
     */
    private var voiceCancelRight = 0
    /**
     * Any move with x greater than this and above the bottom button counts as hovering
     * voice-to-text.
     */
    private var voice2TextViewLeft = 0
    /**
     * Toggled by btOnce and passed to every presenter send, cancel and toggle call, so the choice
     * applies to whichever path ends the recording.
     */
    private var voiceOnce = false
    /**
     * Root height seen at the previous global layout; 0 means no layout has been seen yet.
     */
    private var lastHeight = 0

    /**
     * Gates showRecordWave while in VOICE_TO_TEXT_SELECTED: a drag onto voice-to-text sets it
     * false, and choosing voice-to-text from lock mode sets it true.
     */
    private var showWave = false

    /**
     * Created on first access; onCreate calls init on it before the tip views receive it.
     */
    private val recordPresenter: RecordPresenter by lazy {
        RecordPresenter(this)
    }

    /**
     * The first four values are drag targets set by doMoveAction. LOCK_VOICE_LONG follows a lift
     * on the lock button, RECORD_PAUSE and RECORD_CONTINUE alternate through lock-button clicks,
     * and VOICE2TEXT_FINISH is set when transcription returns.
     */
    enum class RecordBtnState {
        BOTTOM_VOICE_SELECTED,
        VOICE_CANCEL_SELECTED,
        VOICE_TO_TEXT_SELECTED,
        LOCK_VOICE,
        LOCK_VOICE_LONG,
        RECORD_PAUSE,
        VOICE2TEXT_FINISH,
        RECORD_CONTINUE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflater = LayoutInflater.from(context)
        binding = LayoutRecordBottomSheetBinding.inflate(inflater, null, false)
        // Window features must be requested before setContentView, otherwise the platform throws.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(binding!!.root)
        val win = window
        if (win != null) {
            win.setBackgroundDrawable(ColorDrawable(win.context.resources.getColor(R.color.black_10)))
            // Filling the screen lets the dialog react to touches anywhere, which matches the
            // screen-space hit-testing.
            win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        // Back therefore never dismisses the dialog directly; the key listener asks for
        // confirmation instead.
        setCancelable(false)
        setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP){
                showCancelDialog()
            }
            // Returning false leaves the event unconsumed, but with cancel disabled the dialog
            // stays open until the confirmation is answered.
            return@setOnKeyListener false
        }
        // initView must run after setContentView because it reads binding views; the tip views get
        // the presenter only after init.
        initView()
        recordPresenter.init()
        binding?.centerTip?.setRecordPresenter(recordPresenter)
        binding?.centerTipRecordFinish?.setRecordPresenter(recordPresenter)
    }

    /**
     * The positive button discards through cancelRecordVoice. The negative button only closes the
     * alert, and recording goes on.
     */
    private fun showCancelDialog() {
        val builder = AlertDialog.Builder(context, null)
        builder.setTitle(LocaleController.getString("DiscardVoiceMessageTitle", R.string.DiscardVoiceMessageTitle));
        builder.setMessage(LocaleController.getString("DiscardVoiceMessageDescription", R.string.DiscardVoiceMessageDescription));
        builder.setPositiveButton(LocaleController.getString("DiscardVoiceMessageAction", R.string.DiscardVoiceMessageAction)) { dialogInterface, i -> cancelRecordVoice() }
        builder.setNegativeButton(LocaleController.getString("Continue", R.string.Continue), null)
        parentFragment?.showDialog(builder.create())
    }

    /**
     * Called from showVoice2TextResultUI, so height changes are tracked only once the
     * transcription result screen is showing.
     */
    private fun registerKeyboardListener() {
        binding?.root?.viewTreeObserver?.addOnGlobalLayoutListener(this)
    }

    /**
     * The delegate must be set before lock mode is entered for checkBtOnceVisible to decide
     * whether the once button appears.
     */
    fun setDelegate(delegate: ChatActivityEnterView.ChatActivityEnterViewDelegate) {
        recordPresenter.delegate = delegate
    }

    private fun initView() {
        binding?.apply {
            // Clicks cycle LOCK_VOICE_LONG to RECORD_PAUSE, RECORD_PAUSE to RECORD_CONTINUE, and
            // RECORD_CONTINUE back to RECORD_PAUSE; LOCK_VOICE falls to the empty branch.
            lockVoice.setOnClickListener {
                if (!isInLockVoice()) {
                    return@setOnClickListener
                }
                when (recordBtnState) {
                    RecordBtnState.LOCK_VOICE_LONG -> {
                        pauseRecord()
                    }

                    RecordBtnState.RECORD_PAUSE -> {
                        // The same toggleRecord call both pauses and resumes, so the state field
                        // is the only record of which one happened.
                        recordPresenter.toggleRecord(voiceOnce)
                        recordPresenter.resumeRecordTime()
                        lockVoice.setImageResource(R.drawable.ic_keep_record)
                        recordBtnState = RecordBtnState.RECORD_CONTINUE
                        centerTip.visibility = View.VISIBLE
                        centerTipRecordFinish.visibility = View.GONE
                    }

                    RecordBtnState.RECORD_CONTINUE -> {
                        pauseRecord()
                        centerTip.visibility = View.GONE
                        centerTipRecordFinish.visibility = View.VISIBLE
                    }

                    else -> {

                    }
                }
            }
            // Sends only in lock states or after choosing voice-to-text. A paused or already
            // stopped recording goes through sendRecordedVoice, while one still running is stopped
            // and sent.
            bottomVoice.setOnClickListener {
                if (isInLockVoice() || recordBtnState == RecordBtnState.VOICE_TO_TEXT_SELECTED) {
                    if (recordBtnState == RecordBtnState.RECORD_PAUSE || recordBtnState == RecordBtnState.VOICE_TO_TEXT_SELECTED) {
                        recordPresenter.sendRecordedVoice(voiceOnce)
                        dismiss()
                    } else {
                        recordPresenter.stopRecordAndSend(voiceOnce)
                        dismiss()
                    }
                }
            }
            voiceCancel.setOnClickListener { cancelRecordVoice() }
            voiceToText.setOnClickListener {
                //暂停状态
                if (recordBtnState == RecordBtnState.RECORD_PAUSE) {
                    doVoice2Text()
                } else if (recordBtnState == RecordBtnState.VOICE2TEXT_FINISH) {
                    // With empty transcription text nothing happens, and the dialog stays on the
                    // result screen.
                    val text = rightTip.text2Send
                    if (!text.isNullOrEmpty()) {
                        recordPresenter.sendVoice2TextResult(rightTip.text2Send)
                        dismiss()
                    }
                } else if (recordBtnState == RecordBtnState.LOCK_VOICE_LONG || recordBtnState == RecordBtnState.RECORD_CONTINUE) {
                    // From a running lock state, the button becomes a direct transcription
                    // request, and the waveform is allowed to keep updating.
                    recordBtnState = RecordBtnState.VOICE_TO_TEXT_SELECTED
                    showWave = true
                    stopRecordAndVoice2Text()
                }
            }
            btOnce.setOnClickListener {
                voiceOnce = !voiceOnce
                if (voiceOnce){
                    btOnce.setImageResource(R.drawable.ic_voice_once_selected)
                } else {
                    btOnce.setImageResource(R.drawable.ic_voice_once_default)
                }
            }
            // The label is chosen once, at view setup, from the locale current at that time.
            if (isNotVoiceSupportArea()){
                voiceToTextDesc.text = safeGetString(context, R.string.voice_to_text_not_support)
            } else {
                voiceToTextDesc.text = safeGetString(context, R.string.voice_to_text)
            }
        }

        initVoice2TextTip()
    }

    /**
     * Matching uses Locale.equals on language and country, so en_GB is rejected while en and en_US
     * pass. SIMPLIFIED_CHINESE equals zh_CN, and TRADITIONAL_CHINESE equals zh_TW, the same value
     * as TAIWAN.
     */
    private fun isNotVoiceSupportArea(): Boolean {
       return LocaleController.getInstance().currentLocale !in arrayOf(Locale.SIMPLIFIED_CHINESE,Locale.CHINESE,Locale.ENGLISH,Locale.US,Locale.TAIWAN,Locale.TRADITIONAL_CHINESE)
    }

    /**
     * A null delegate or a false answer hides the button.
     */
    private fun checkBtOnceVisible() {
        binding?.apply {
            if (recordPresenter.delegate?.onceVoiceAvailable() == true){
                btOnce.visibility = View.VISIBLE
            } else {
                btOnce.visibility = View.GONE
            }
        }
    }

    /**
     * Stops the center tip timer before pausing presenter time; the caller decides which center
     * tip stays visible.
     */
    private fun pauseRecord() {
        binding?.centerTip?.releaseRecordTime()
        binding?.lockVoice?.setImageResource(R.drawable.ic_record_pause)
        recordPresenter.toggleRecord(voiceOnce)
        recordPresenter.pauseRecordTime()
        recordBtnState = RecordBtnState.RECORD_PAUSE
    }

    /**
     * Hides the lock controls and shows the loading animation, then runs presenter.voice2Text on
     * the IO dispatcher. The result comes back to the main thread to switch to VOICE2TEXT_FINISH
     * and build the result screen.
     */
    private fun doVoice2Text() {
        binding?.apply {
            voiceToTextDesc?.visibility = View.GONE
            lockVoice?.visibility = View.GONE
            btOnce?.visibility = View.GONE

            showVoice2TextLoading()
            getViewScope(voiceToText).launch(Dispatchers.IO) {
                val result = recordPresenter.voice2Text()
                withContext(Dispatchers.Main) {
                    recordBtnState = RecordBtnState.VOICE2TEXT_FINISH
                    showVoice2TextResultUI(result)
                    // On error this overrides the visibility set by showVoice2TextResultUI: the
                    // finish tip returns, and the failure text replaces the result tip.
                    if (result.errorMsg != null) {
                        centerTipRecordFinish.visibility = View.VISIBLE
                        rightTip.visibility = View.GONE
                        updateVoice2TextFailureTip(result.errorMsg?.msg)
                    }
                }
            }
        }
    }

    private fun initVoice2TextTip() {
        val d = ContextCompat.getDrawable(context, R.drawable.icon_ai_to_limit)
        binding?.voice2textTips?.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null)
        binding?.voice2textTips?.compoundDrawablePadding = AutoSizeEtx.dp(4f)
    }

    /**
     * In RECORD_PAUSE and VOICE2TEXT_FINISH the recording is already stopped, so its stored state
     * is reset; every other state, including a pending transcription, cancels the live recording.
     */
    private fun cancelRecordVoice() {
        if (recordBtnState == RecordBtnState.RECORD_PAUSE || recordBtnState == RecordBtnState.VOICE2TEXT_FINISH) {
            recordPresenter.resetRecordedState()
        } else {
            recordPresenter.cancelRecord(voiceOnce)
        }
        dismiss()
    }

    /**
     * The icon is checked in order: an error wins even if text is present, then empty text,
     * otherwise success. For example, errorMsg set with text "hi" gives the failure icon.
     */
    internal fun showVoice2TextResultUI(result: Voice2TextResult) {
        val imageResourceId = when {
            result.errorMsg != null -> R.drawable.ic_voice_to_text_failure
            result.resultText.isNullOrEmpty() -> R.drawable.ic_voice_to_text_result_empty
            else -> R.drawable.ic_voice_to_text_result_ok
        }
        binding?.apply {
            //revert some views
            voiceToText.cancelAnimation()
            // Clears the loading animation drawable before the static result icon is set.
            voiceToText.setImageDrawable(null)
            voiceToText.setImageResource(imageResourceId)

            registerKeyboardListener()
            bottomVoice.visibility = View.GONE
            send.visibility = View.GONE
            voiceCancel.visibility = View.GONE
            centerTip.visibility = View.GONE

            // When success is false, neither tip is changed here; doVoice2Text handles the
            // errorMsg case.
            if (result.success) {
                if (result.resultText.isNullOrEmpty()) {
                    centerTipRecordFinish.visibility = View.VISIBLE
                    centerTipRecordFinish.showVoice2TextEmtpyResult()
                    rightTip.visibility = View.GONE
                } else {
                    centerTipRecordFinish.visibility = View.GONE
                    rightTip.visibility = View.VISIBLE
                    rightTip.showVoice2TextResult(result.resultText)
                }
            }

            voiceCancel.visibility = View.GONE
            voiceCancelDesc.visibility = View.GONE
            cancelVoice2.visibility = View.VISIBLE
            // The result screen swaps the normal cancel button for cancelVoice2 and offers sending
            // the original recording instead of the text.
            cancelVoice2.setOnClickListener { cancelRecordVoice() }
            sendOrigVoice.visibility = View.VISIBLE
            sendOrigVoice.setOnClickListener {
                recordPresenter.sendRecordedVoice(voiceOnce)
                dismiss()
            }
        }
    }

    /**
     * True means the root got shorter. For example, a height change from 2000 to 1200 pulls both
     * views down to a 20dp bottom margin, and growing back restores 140dp and 100dp.
     */
    private fun changeLayoutParams(condition: Boolean) {
        binding?.apply {
            val params = voiceToText.layoutParams as ConstraintLayout.LayoutParams
            params.bottomMargin = if (condition) AutoSizeEtx.dp(20f) else AutoSizeEtx.dp(140f)
            voiceToText.layoutParams = params

            val params1 = rightTip.layoutParams as ConstraintLayout.LayoutParams
            params1.bottomMargin = if (condition) AutoSizeEtx.dp(20f) else AutoSizeEtx.dp(100f)
            rightTip.layoutParams = params1
        }
    }

    private fun showVoice2TextLoading() {
        binding?.apply {
            voiceToText.setAnimation(R.raw.voice2text_loading)
            // A resource id of 0 removes the background, so only the animation shows.
            voiceToText.setBackgroundResource(0)
            voiceToText.playAnimation()
        }
    }

    /**
     * A null text is accepted and shown as empty; the icon and padding match initVoice2TextTip.
     */
    internal fun updateVoice2TextFailureTip(failureTipsToShow: String?) {
        val d = ContextCompat.getDrawable(context, R.drawable.icon_ai_to_limit)
        binding?.apply {
            voiceToTextFailureTips.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null)
            voiceToTextFailureTips.compoundDrawablePadding = AutoSizeEtx.dp(4f)
            voiceToTextFailureTips.text = failureTipsToShow
            voiceToTextFailureTips.visibility = View.VISIBLE
        }
    }

    /**
     * These are the states where the lock-button and send-button clicks act. LOCK_VOICE is
     * included, but a lock click in it does nothing.
     */
    private fun isInLockVoice(): Boolean {
        return recordBtnState == RecordBtnState.LOCK_VOICE || recordBtnState == RecordBtnState.LOCK_VOICE_LONG ||
                recordBtnState == RecordBtnState.RECORD_PAUSE || recordBtnState == RecordBtnState.RECORD_CONTINUE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Attachment happens after show() in startRecord, so the timer starts together with the
        // recording.
        binding?.centerTip?.startRecordTime()
    }

    /**
     * show() comes first so onCreate has built the binding and presenter before recording starts;
     * without a fragment the class guid is 0.
     */
    fun startRecord(dialogId: Long, replyToMsg: MessageObject?, quickReplyMsg: MessageObject?, storyItem: TL_stories.StoryItem?) {
        show()
        recordPresenter.startRecord(dialogId, parentFragment?.classGuid ?: 0,
                replyToMsg, quickReplyMsg, storyItem)
    }

    /**
     * Measured lazily on the first touch event, once layout has placed the buttons. The indexed
     * assignments call RectF.set(left, top, right, bottom): a 200x200 button at (100, 1800) gives
     * RectF(100, 1800, 300, 2000).
     */
    private fun checkInitViewLocation() {
        if (voiceCancelRight != 0) return
        val location = IntArray(2)
        binding?.apply {
            //bottom voice rect
            bottomVoice.getLocationOnScreen(location)
            val tempN = location[0]
            val tempM = location[1]
            bottomVoiceRect[tempN.toFloat(), tempM.toFloat(), tempN + bottomVoice.width.toFloat()] = tempM + bottomVoice.height.toFloat()

            //lock voice rect
            lockVoice.getLocationOnScreen(location)
            val tempN1 = location[0]
            val tempM1 = location[1]
            lockVoiceRect[tempN1.toFloat(), tempM1.toFloat(), tempN1 + lockVoice.width.toFloat()] = tempM1 + lockVoice.height.toFloat()

            //cancel voice tip
            voiceCancel.getLocationOnScreen(location)
            voiceCancelRight = location[0] + voiceCancel.width

            //voice to text left
            voiceToText.getLocationOnScreen(location)
            voice2TextViewLeft = location[0]
        }
    }

    /**
     * A null event is ignored, and only UP and MOVE are handled; every other action leaves the
     * state unchanged.
     */
    fun responseTouchEvent(event: MotionEvent?) {
        event ?: return
        checkInitViewLocation()
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                doUpAction(event)
            }

            MotionEvent.ACTION_MOVE -> {
                doMoveAction(event)
            }

        }
    }

    /**
     * Lifting acts on the target under the finger: send, lock, cancel or transcribe. In any other
     * state, such as after locking, a lift does nothing.
     */
    private fun doUpAction(event: MotionEvent) {
        when (recordBtnState) {
            RecordBtnState.BOTTOM_VOICE_SELECTED -> {
                recordPresenter.stopRecordAndSend(voiceOnce)
                dismiss()
            }

            RecordBtnState.LOCK_VOICE -> {
                refreshVoiceLockUi()
                recordBtnState = RecordBtnState.LOCK_VOICE_LONG
            }

            RecordBtnState.VOICE_CANCEL_SELECTED -> {
                recordPresenter.cancelRecord(voiceOnce)
                dismiss()
            }

            RecordBtnState.VOICE_TO_TEXT_SELECTED -> {
                stopRecordAndVoice2Text()
            }
            else->{

            }
        }
    }

    /**
     * The presenter stops without sending; the delayed call runs on the main thread through the
     * root view, and nothing is scheduled if the root is null.
     */
    private fun stopRecordAndVoice2Text() {
        recordPresenter.stopRecordNotSend(voiceOnce)
        //延迟发送转文本请求，防止音频未录制好
        binding?.root?.postDelayed({ doVoice2Text() }, 500)
    }

    /**
     * Turns the gesture screen into tappable buttons and shows the send control once recording is
     * locked.
     */
    private fun refreshVoiceLockUi() {
        binding?.apply {
            //refresh views
            checkBtOnceVisible()
            lockVoice.setImageResource(R.drawable.ic_keep_record)
            voiceToText.setImageResource(R.drawable.ic_voice_to_text_clicked)
            voiceCancel.setImageResource(R.drawable.ic_voice_cancel_clicked)
            bottomVoice.setImageResource(R.drawable.ic_bottom_voice_clicked)
            send.visibility = View.VISIBLE
            keepRecordDesc.visibility = View.GONE
        }
    }

    /**
     * Branches are tried in order: bottom button, lock column, right of voiceToText, left of the
     * cancel edge. All except the first require y above the bottom button. With lock 400..600,
     * voiceToText left 700, cancel right 300 and bottom top 1800, (800,1500) selects
     * voice-to-text, (500,1500) selects lock, and (350,1500) changes nothing.
     */
    private fun doMoveAction(event: MotionEvent) {
        val x = event.rawX
        val y = event.rawY
        val lastBtnState = recordBtnState
        // Each inequality check means a branch fires only on entry; while already in that state,
        // the later branches are still tested.
        if (isInBottomVoiceRect(x, y) && recordBtnState != RecordBtnState.BOTTOM_VOICE_SELECTED) {
            recordBtnState = RecordBtnState.BOTTOM_VOICE_SELECTED
        } else if (x >= lockVoiceRect.left && x <= lockVoiceRect.right && y < bottomVoiceRect.top
                && recordBtnState != RecordBtnState.LOCK_VOICE) {
            recordBtnState = RecordBtnState.LOCK_VOICE
        } else if (x > voice2TextViewLeft && y < bottomVoiceRect.top
                && recordBtnState != RecordBtnState.VOICE_TO_TEXT_SELECTED) {
            recordBtnState = RecordBtnState.VOICE_TO_TEXT_SELECTED
            showWave = false
        } else if (x < voiceCancelRight && y < bottomVoiceRect.top
                && recordBtnState != RecordBtnState.VOICE_CANCEL_SELECTED) {
            recordBtnState = RecordBtnState.VOICE_CANCEL_SELECTED
        }
        // Redrawing only on a change avoids resetting every image on each move event.
        if (recordBtnState != lastBtnState) {
            refreshUi()
        }
    }

    /**
     * Only the four drag states change the UI; lock, pause and finish states keep their current
     * views.
     */
    private fun refreshUi() {
        when (recordBtnState) {
            RecordBtnState.BOTTOM_VOICE_SELECTED -> {
                binding?.apply {
                    bottomVoice.setImageResource(R.drawable.ic_bottom_voice_selected)
                    lockVoice.setImageResource(R.drawable.ic_lock_voice_default)
                    voiceCancel.setImageResource(R.drawable.ic_voice_cancel_default)
                    voiceToText.setImageResource(R.drawable.ic_voice_to_text_default)

                    centerTip.visibility = View.VISIBLE
                    leftTip.visibility = View.GONE
                    rightTip.visibility = View.GONE

                    bottomVoiceDesc.visibility = View.VISIBLE
                    keepRecordDesc.visibility = View.GONE
                    voiceCancelDesc.visibility = View.GONE
                    voiceToTextDesc.visibility = View.GONE
                }
            }

            RecordBtnState.LOCK_VOICE -> {
                binding?.apply {
                    bottomVoice.setImageResource(R.drawable.ic_bottom_voice_unselected)
                    lockVoice.setImageResource(R.drawable.ic_lock_voice_selected)
                    voiceCancel.setImageResource(R.drawable.ic_voice_cancel_default)
                    voiceToText.setImageResource(R.drawable.ic_voice_to_text_default)

                    centerTip.visibility = View.VISIBLE
                    leftTip.visibility = View.GONE

                    bottomVoiceDesc.visibility = View.GONE
                    keepRecordDesc.visibility = View.VISIBLE
                    voiceCancelDesc.visibility = View.GONE
                    voiceToTextDesc.visibility = View.GONE

                    rightTip.visibility = View.GONE
                }
            }

            RecordBtnState.VOICE_CANCEL_SELECTED -> {
                binding?.apply {
                    bottomVoice.setImageResource(R.drawable.ic_bottom_voice_unselected)
                    lockVoice.setImageResource(R.drawable.ic_lock_voice_default)
                    voiceToText.setImageResource(R.drawable.ic_voice_to_text_default)
                    voiceCancel.setImageResource(R.drawable.ic_voice_cancel_selected)

                    centerTip.visibility = View.GONE
                    leftTip.visibility = View.VISIBLE
                    rightTip.visibility = View.GONE

                    bottomVoiceDesc.visibility = View.GONE
                    keepRecordDesc.visibility = View.GONE
                    voiceCancelDesc.visibility = View.VISIBLE
                    voiceToTextDesc.visibility = View.GONE
                }
            }

            RecordBtnState.VOICE_TO_TEXT_SELECTED -> {
                binding?.apply {
                    bottomVoice.setImageResource(R.drawable.ic_bottom_voice_unselected)
                    lockVoice.setImageResource(R.drawable.ic_lock_voice_default)
                    voiceCancel.setImageResource(R.drawable.ic_voice_cancel_default)
                    voiceToText.setImageResource(R.drawable.ic_voice_to_text_selected)

                    bottomVoiceDesc.visibility = View.GONE
                    keepRecordDesc.visibility = View.GONE
                    voiceCancelDesc.visibility = View.GONE
                    centerTip.visibility = View.GONE
                    leftTip.visibility = View.GONE
                    rightTip.visibility = View.VISIBLE
                    voiceToTextDesc.visibility = View.VISIBLE
                }
            }

            else -> {

            }
        }
    }

    override fun showRecordWave(waveform: ByteArray) {
        // The waveform is suppressed while the finger hovers voice-to-text after a drag; otherwise
        // the finished tip replaces the running timer.
        if (recordBtnState == RecordBtnState.VOICE_TO_TEXT_SELECTED && !showWave){
            return
        }
        binding?.centerTip?.visibility = View.GONE
        binding?.centerTipRecordFinish?.visibility = View.VISIBLE
        binding?.centerTipRecordFinish?.showRecordWave(waveform)
    }

    /**
     * Goes to the finished tip, while updateRecordTime feeds the running center tip.
     */
    override fun setRecordVideoTime(formatString: String) {
        binding?.centerTipRecordFinish?.updateRecordTime(formatString)
    }

    override val threadMessage: MessageObject?
        get() = parentFragment?.threadMessage

    override fun updateRecordTime(formatString: String) {
        binding?.centerTip?.updateRecordTime(formatString)
    }

    override fun updateVoicePlayProgress(progress: Float) {
        binding?.centerTipRecordFinish?.updateVoicePlayProgress(progress)
    }

    override fun finishPlayVoice() {
        binding?.centerTipRecordFinish?.finishPlayVoice()
    }

    override val quickShortcut: String
        get() = parentFragment?.quickReplyShortcut ?: ""

    override val quickShortcutId: Int
        get() = parentFragment?.quickReplyId ?: 0

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Playback is paused and the timer stopped before the presenter is released; removing a
        // listener that was never added has no effect.
        recordPresenter.pauseAudio()
        binding?.centerTip?.releaseRecordTime()
        recordPresenter.release()
        binding?.root?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
    }

    private fun isInBottomVoiceRect(x: Float, y: Float): Boolean {
        // RectF.contains includes the left and top edges but excludes the right and bottom, and it
        // is false for an empty rect.
        return bottomVoiceRect.contains(x, y)
    }

    /**
     * The first layout only records the height; each later change calls changeLayoutParams with
     * whether the root shrank.
     */
    override fun onGlobalLayout() {
        binding?.apply {
            val newHeight = root.height
            if (lastHeight != 0 && lastHeight != newHeight) {
                changeLayoutParams(lastHeight > newHeight)
            }
            lastHeight = newHeight
        }
    }
}
