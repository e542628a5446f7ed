/*
 * Drives a chat voice-note recording panel: it starts, pauses and stops recording through
 * MediaController and keeps a ticking elapsed-time title. When the recorder reports the finished
 * file through the audioDidSent notification, it builds a local preview MessageObject that
 * supplies playback, duration and waveform. All UI state lives in one MutableStateFlow of
 * RecordUiState; reducer helpers replace it wholesale, and views observe slices of it through
 * derived StateFlows. The recording can be sent as a voice message, or uploaded and transcribed by
 * a speech service with the edited text sent instead. addObservers must run before recording stops
 * so audioDidSent reaches this controller; both send paths end with removeObservers, which also
 * drops the timer.
 */
package app.voicerecord.ui

import android.text.Editable
import app.analytics.Analytics
import app.api.BaseApiService
import app.network.ApiError
import app.network.awaitResult
import app.network.getOrNull
import app.timer.Timer
import app.voice.Voice2TextService
import app.voicerecord.ui.VoiceRecordButton.VoiceButtonState
import com.lanmerex.TmExtApp.api.upload.UploadApi
import com.lanmerex.record.Voice2TextRequest
import com.lanmerex.record.Voice2TextResponse
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.BuildVars
import org.telegram.messenger.FileLog
import org.telegram.messenger.MediaController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.SendMessagesHelper
import org.telegram.messenger.UserConfig
import org.telegram.messenger.VideoEditedInfo
import org.telegram.tgnet.TLRPC
import org.telegram.tgnet.tl.TL_stories
import org.telegram.ui.Components.ChatActivityEnterView

/**
 * 语音录制与语音转文字（Voice2Text）控制器
 *
 * 负责处理语音录制、预览播放、转换以及发送相关的业务逻辑。
 */
class VoiceRecordController(private val iRecordView: RecordView): BaseApiService(), NotificationCenter.NotificationCenterDelegate
{

    // Set only by an audioDidSent notification whose guid matches recordingGuid; until then
    // sendVoiceMessage does nothing and transcribeAudio reports NO_VOICE_FILE.
    private var audioDocument: TLRPC.TL_document? = null
    private var audioPath: String? = null
    private var dialogId: Long = 0
    private var recordingGuid: Int = 0
    private var replyToMessage: MessageObject? = null
    // Captured once at construction, so every NotificationCenter, SendMessagesHelper and
    // UserConfig call here uses that account even if the selected account changes later.
    private val accountId = UserConfig.selectedAccount
    private var enterViewDelegate: ChatActivityEnterView.ChatActivityEnterViewDelegate? = null
    private var recordTimer: Timer? = null
    // Elapsed time is split into segments: lastResumeTime marks the start of the running segment
    // and accumulatedTime sums the closed ones, so shown time = accumulatedTime + (now -
    // lastResumeTime).
    private var lastResumeTime: Long = 0
    private var accumulatedTime: Long = 0
    // Preview message built from the recorded document; playback progress and cleanup compare the
    // player's current object to it by identity.
    private var messageObject: MessageObject? = null
    private val uploadApi by lazy { UploadApi() }
    private val speechService: Voice2TextService = getService(Voice2TextService::class.java)

    // Each helper takes the current RecordUiState and returns a new one, which is written back to
    // uiStateFlow.
    private val recordingReducer by lazy {
        RecordingReducer()
    }
    private val sendPolicy by lazy {
        SendPolicy()
    }
    private val stateReducer by lazy {
        StateReducer()
    }
    private val recordingLogic by lazy {
        RecordingLogic()
    }
    private val voiceState by lazy {
        VoiceStateHelper()
    }
    // dispatchRecordState both assigns this and reduces it into the UI state;
    // pauseRecordingForLock, startRecordingTranscribe and stopRecordingForVoiceToText only assign
    // it.
    private var recordButtonState = VoiceButtonState.BOTTOM_VOICE_SELECTED
    private val uiStateFlow = MutableStateFlow(RecordUiState())

    companion object

    // Closes the running segment: resumed at 10 000 ms and paused at 13 500 ms adds 3 500 ms to
    // accumulatedTime before the ticker stops.
    private fun updateTime() {
        accumulatedTime += System.currentTimeMillis() - lastResumeTime
        recordTimer?.apply {
            pause()
            stop()
        }
    }

    // Opens a new segment; calling it without a prior updateTime would drop the running segment
    // from the total.
    private fun startTime()
    {
        lastResumeTime = System.currentTimeMillis()
        recordTimer?.start()
    }

    private fun updateTextTime()
    {
        val time = System.currentTimeMillis()
        // Example: value 65 430 ms gives 65 whole seconds and 430 / 10 = 43 hundredths passed to
        // the formatter.
        val value = time - lastResumeTime + accumulatedTime
        val result  = AndroidUtilities.formatTimerDurationFast(
            (value/1000).toInt(),
            ((value % 1000).toInt()/10)
        )
        iRecordView.updateTitle(result)
    }

    // Returns "null" when there is no recorded file to upload.
    private suspend fun uploadAudio(): String
    {
        val path = audioPath
        var url: String? = null
        if (path != null)
        {
            url = uploadApi.upload(
                fileName = "",
                fileReference = "",
                type = "audio",
                filePath = path,
                mimeType = audioDocument?.mime_type ?: ""
            )
        }
        return url.toString()
    }

    private suspend fun transcribeAudio(): ResultState
    {
        // Checks run in order and stop at the first failure, so a missing document or an overlong
        // recording never triggers an upload.
        val document = audioDocument ?: return ResultState(
            content = "",
            isSuccess = false,
            error = ErrorType.NO_VOICE_FILE
        )
        // The limit is in seconds and only strictly greater fails: 60.0 passes, 60.5 returns
        // DURATION_TOO_LONG.
        if (getDurationFromDocument(document) > 60.0)
        {
            return ResultState(
                content = "",
                isSuccess = false,
                error = ErrorType.DURATION_TOO_LONG
            )
        }
        val url = uploadAudio()
        var isSuccess = true
        val result = speechService.recognize(
            Voice2TextRequest(url)
        ).awaitResult()
        val response: Voice2TextResponse? = result.getOrNull()
        var error: ErrorType? = null
        val content = response?.content ?: ""
        // Only an ApiError result marks failure; a non-error result without a response body still
        // counts as success with empty content.
        if (result is ApiError)
        {
            error = ErrorType.NETWORK_ERROR
            isSuccess = false
        }
        return ResultState(
            content = content,
            isSuccess = isSuccess,
            error = error
        )
    }

    // The recorder is toggled first, and the branch reads isPaused from the state before
    // recordingLogic.reduce is applied: true is handled as resuming (new timer segment,
    // LOCK_VOICE_KEEP), false as pausing (segment closed, RECORD_PAUSE).
    fun pauseRecordingForLock()
    {
        toggleRecordingPause()

        uiStateFlow.value.recordingState.let { state ->
            if (state.isPaused)
            {
                recordButtonState = VoiceButtonState.LOCK_VOICE_KEEP
                startTime()
            } else
            {
                updateTime()
                recordButtonState = VoiceButtonState.RECORD_PAUSE
            }
        }
        uiStateFlow.value = recordingLogic.reduce(uiStateFlow.value)
    }

    // The three stop paths differ only in the sendAction code and notify flag passed to
    // MediaController; all pass the current voice-once flag.
    fun stopRecordingNow()
    {
        stopRecording(0, false, 0, isVoiceOnce())
    }

    fun startRecordingTranscribe()
    {
        Analytics.reportLanguage()
        // LOADING is published on the calling thread before work starts; upload and recognition
        // then run on IO in the view's scope.
        uiStateFlow.value = recordingReducer.reduce(
            RecordStatus.LOADING,
            uiStateFlow.value
        )
        iRecordView.viewScope.launch(Dispatchers.IO) {
            val result = transcribeAudio()
            Analytics.reportConvertResult(result)
            // State is written back on Main, and the ERROR or SUCCESS choice follows result.error
            // rather than isSuccess.
            withContext(Dispatchers.Main) {
                recordButtonState = VoiceButtonState.VOICE2TEXT_FINISH
                if (result.error != null)
                {
                    uiStateFlow.value = recordingReducer.reduce(
                        RecordStatus.ERROR,
                        uiStateFlow.value,
                        error = result.error
                    )
                } else
                {
                    uiStateFlow.value = recordingReducer.reduce(
                        RecordStatus.SUCCESS,
                        uiStateFlow.value,
                        content = result.content
                    )
                }
            }
        }
    }

    fun applySendPolicy()
    {
        uiStateFlow.value = sendPolicy.reduce(uiStateFlow.value)
    }

    fun getRecordStateFlowForSend(): StateFlow<SendState>
    {
        // Each call builds a new derived flow in viewScope; with Lazily the mapping starts on the
        // first collector and runs while that scope lives, and the initial value is the slice at
        // call time. The other three getters below follow the same pattern.
        return uiStateFlow.map { it.sendState }.stateIn(
            iRecordView.viewScope,
            SharingStarted.Lazily,
            uiStateFlow.value.sendState
        )
    }

    fun getMessageObject(): MessageObject?
    {
        return messageObject
    }

    fun getRecordingStateFlow(): StateFlow<RecordingState>
    {
        return uiStateFlow.map { it.recordingState }.stateIn(
            iRecordView.viewScope,
            SharingStarted.Lazily,
            uiStateFlow.value.recordingState
        )
    }

    fun getRecordStatusFlow(): StateFlow<StatusState>
    {
        return uiStateFlow.map { it.statusState }.stateIn(
            iRecordView.viewScope,
            SharingStarted.Lazily,
            uiStateFlow.value.statusState
        )
    }

    fun getTranscribeStateFlow(): StateFlow<TranscribeState>
    {
        return uiStateFlow.map { it.transcribeState }.stateIn(
            iRecordView.viewScope,
            SharingStarted.Lazily,
            uiStateFlow.value.transcribeState
        )
    }

    fun addObservers()
    {
        NotificationCenter.getInstance(accountId).run {
            addObserver(this@VoiceRecordController, NotificationCenter.audioDidSent)
            addObserver(this@VoiceRecordController, NotificationCenter.messagePlayingProgressDidChanged)
            addObserver(this@VoiceRecordController, NotificationCenter.messagePlayingDidReset)
        }
        // Pushes the current button state through stateReducer so the UI state matches it once
        // observation begins.
        dispatchRecordState(recordButtonState)
    }


    fun canPlayMessage(): Boolean
    {
        if (messageObject == null)
        {
            return false
        }


        // Returns whatever playMessage returns for the preview; without a preview built yet, it
        // returns false without touching the player.
        return MediaController.getInstance().playMessage(messageObject)
    }


    fun getRecordButtonState(): VoiceButtonState
    {
        return recordButtonState
    }

    fun pausePlayback()
    {
        MediaController.getInstance().pauseMessage(messageObject)
    }

    fun lockVoice()
    {
        recordButtonState = VoiceButtonState.LOCK_VOICE_KEEP
        // Without a delegate, once-voice is treated as available.
        uiStateFlow.value = voiceState.reduce(
            uiStateFlow.value,
            enterViewDelegate?.onceVoiceAvailable() ?: true
        )
    }

    // Reads the current recordingState directly.
    fun isVoiceOnce(): Boolean
    {
        return uiStateFlow.value.recordingState.isVoiceOnce
    }


    fun removeObservers()
    {
        NotificationCenter.getInstance(accountId).run {
            removeObserver(this@VoiceRecordController, NotificationCenter.audioDidSent)
            removeObserver(this@VoiceRecordController, NotificationCenter.messagePlayingProgressDidChanged)
            removeObserver(this@VoiceRecordController, NotificationCenter.messagePlayingDidReset)
        }
        // After this the timer is gone, so timing needs startTimerAndCollect again.
        recordTimer?.apply {
            pause()
            cancel()
        }
        recordTimer = null
    }

    /**
     * Deletes the recorded audio file.
     *
     * If the recorded preview message is currently playing, the player is
     * cleaned up first. Then the audio file at the recorded path is deleted.
     */
    fun deleteAudioFile()
    {
        val playingMessageObject = MediaController.getInstance().playingMessageObject
        if (playingMessageObject != null && playingMessageObject === messageObject)
        {
            MediaController.getInstance().cleanupPlayer(true, true)
        }
        if (audioPath != null)
        {
            if (BuildVars.LOGS_ENABLED) {
                FileLog.d("delete file $audioPath")
            }
            audioPath?.let { filePath ->
                File(filePath).delete()
            }
        }
    }

    fun dispatchRecordState(recordBtnState: VoiceButtonState)
    {
        recordButtonState = recordBtnState
        uiStateFlow.value = stateReducer.reduce(
            recordBtnState,
            uiStateFlow.value
        )
    }


    fun sendVoiceMessage()
    {
        // Does nothing until audioDocument has been set by audioDidSent.
        audioDocument?.also { document ->
            Analytics.reportTargetAction(true)
            val playingMessageObject = MediaController.getInstance().playingMessageObject
            // The player is cleaned up only when it is playing this exact preview object.
            if (playingMessageObject != null && playingMessageObject === messageObject)
            {
                MediaController.getInstance().cleanupPlayer(true, true)
            }
            val sendParams = SendMessagesHelper.SendMessageParams.of(
                document,
                null,
                audioPath,
                dialogId,
                replyToMessage,
                iRecordView.threadMessage,
                null,
                null,
                null,
                null,
                true,
                0,
                0,
                if (isVoiceOnce()) Int.MAX_VALUE else 0,
                null,
                null,
                false
            )
            SendMessagesHelper.getInstance(accountId).sendMessage(sendParams)
            enterViewDelegate?.apply {
                onMessageSend(null, true, 0, 0, 0)
            }
            // Unlike sendTextMessage, the recorded file is kept, since the send params refer to
            // audioPath.
            removeObservers()
        }
    }

    fun sendTextMessage(editable: Editable?)
    {
        val sendParams = SendMessagesHelper.SendMessageParams.of(
            editable.toString(),
            dialogId,
            replyToMessage,
            iRecordView.threadMessage,
            null,
            true,
            null,
            null,
            null,
            true,
            0,
            0,
            null,
            false
        )
        Analytics.reportTargetAction(false)
        SendMessagesHelper.getInstance(accountId).sendMessage(sendParams)
        enterViewDelegate?.apply {
            onMessageSend(null, true, 0, 0, 0)
        }
        removeObservers()
        // Only the text is sent, so the recording is discarded; deleteAudioFile also stops preview
        // playback first.
        deleteAudioFile()
    }

    fun setEnterViewDelegate(delegate: ChatActivityEnterView.ChatActivityEnterViewDelegate?)
    {
        enterViewDelegate = delegate
    }


    fun startRecording(
        dialogId: Long,
        guid: Int,
        replyToMessage: MessageObject?,
        topMessage: MessageObject?,
        storyItem: TL_stories.StoryItem?
    )
    {
        this.dialogId = dialogId


        // Stored so that didReceivedNotification can ignore audioDidSent for other recordings.
        recordingGuid = guid
        // lastResumeTime is not reset here; startTimerAndCollect sets it when timing begins.
        accumulatedTime = 0

        this.replyToMessage = replyToMessage
        MediaController.getInstance().startRecording(
            accountId,
            dialogId,
            replyToMessage,
            topMessage,
            storyItem,
            guid,
            true,
            iRecordView.shortcutName,
            iRecordView.shortcutId,
            iRecordView.effectId,
            iRecordView.recordingExtra
        )
    }




    fun startTimerAndCollect()
    {
        lastResumeTime = System.currentTimeMillis()
        // Ticks every 100 ms and each tick recomputes the title from the segment fields.
        recordTimer = Timer(100L, TimeUnit.MILLISECONDS).apply {
            subscribe {
                updateTextTime()
            }
        }
        recordTimer?.start()
    }

    fun stopAndSendRecording()
    {
        Analytics.reportTargetAction(true)
        stopRecording(1, true, 0, isVoiceOnce())
    }

    fun stopRecordingForVoiceToText()
    {
        recordButtonState = VoiceButtonState.VOICE_TO_TEXT_SELECTED
        // The button state is set before stopping so it is already in place when the recorder's
        // audioDidSent arrives.
        stopRecording(2, true, 0, isVoiceOnce())
    }

    private fun stopRecording(sendAction: Int, notify: Boolean, scheduleDate: Int, voiceOnce: Boolean) {
        MediaController.getInstance().stopRecording(sendAction, notify, scheduleDate, voiceOnce, 0L)
    }

    // Uses the first audio attribute only; a document with none yields 0.0 and therefore passes
    // the 60-second check.
    private fun getDurationFromDocument(document: TLRPC.TL_document): Double {
        document.attributes.forEach {
            if (it is TLRPC.TL_documentAttributeAudio) {
                return it.duration
            }
        }
        return 0.0
    }


    private fun toggleRecordingPause() {
        MediaController.getInstance().toggleRecordingPause(isVoiceOnce())
    }

    override fun didReceivedNotification(
        id: Int,
        account: Int,
        vararg args: Any?
    )
    {
        if (id == NotificationCenter.audioDidSent)
        {
            // The first argument is the recording guid; notifications for any other recording are
            // ignored.
            val key = args[0] as Int
            if (key != recordingGuid)
            {
                return
            }
            // A VideoEditedInfo payload is ignored; otherwise the safe casts turn payloads of the
            // wrong type into null.
            when (args[1])
            {
                is VideoEditedInfo -> return
                else ->
                {
                    audioDocument = args[1] as? TLRPC.TL_document
                    audioPath = args[2] as? String
                }
            }

            audioDocument?.run {
                // The preview is an outgoing message from the current user to the current user,
                // with id 0, a date in Unix seconds and the local file as attachPath.
                messageObject = MessageObject(
                    accountId,
                    TLRPC.TL_message().apply {
                        out = true
                        this.id = 0
                        peer_id = TLRPC.TL_peerUser()
                        from_id = TLRPC.TL_peerUser().apply {
                            user_id = UserConfig.getInstance(accountId).getClientUserId()
                        }
                        peer_id.user_id = from_id.user_id
                        date = (System.currentTimeMillis() / 1000).toInt()
                        message = ""
                        attachPath = audioPath
                        media = TLRPC.TL_messageMediaDocument().apply {
                            flags = flags or 3
                            document = this@VoiceRecordController.audioDocument
                        }
                        flags = flags or 768
                    },
                    false,
                    true
                )
                // Duration is truncated to whole seconds before formatting, so 12.9 becomes 12.
                for (attr in attributes)
                {
                    if (attr is TLRPC.TL_documentAttributeAudio)
                    {
                        val duration = AndroidUtilities.formatShortDuration(attr.duration.toInt())
                        iRecordView.setDuration(duration)
                        break
                    }
                }
                // A missing or empty waveform is computed from the file and stored back on the
                // attribute, so the document carries it; only the first audio attribute is used.
                for (attr in attributes)
                {
                    if (attr is TLRPC.TL_documentAttributeAudio)
                    {
                        val waveform = attr.waveform
                        if (waveform == null || waveform.isEmpty())
                        {
                            attr.waveform = MediaController.getWaveform(audioPath)
                        }
                        attr.waveform?.apply {
                            iRecordView.setWaveform(this)
                        }
                        return
                    }
                }
                // This return keeps the delegate callback and removeObservers below for the case
                // where no document arrived.
                return
            }
            // Reached only when audioDidSent matched this recording but carried no document.
            enterViewDelegate?.apply {
                onMessageSend(null, true, 0, 0, 0)
            }
            removeObservers()
        } else if (id == NotificationCenter.messagePlayingProgressDidChanged)
        {

            // Progress is copied from the player's object only while MediaController reports this
            // preview as playing.
            messageObject?.also { obj ->
                if (MediaController.getInstance().isPlayingMessage(obj))
                {
                    val playingObject = MediaController.getInstance().playingMessageObject
                    obj.audioProgress = playingObject.audioProgress
                    obj.audioProgressSec = playingObject.audioProgressSec
                    iRecordView.setPlaybackProgress(obj.audioProgress)
                }
            }
        } else if (id == NotificationCenter.messagePlayingDidReset)
        {
            // The view is released only when the reset leaves this preview no longer playing.
            messageObject?.run {
                if (!MediaController.getInstance().isPlayingMessage(this))
                {
                    iRecordView.onRelease()
                }
            }
        }
    }
}
