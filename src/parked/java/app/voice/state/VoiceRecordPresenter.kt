/*
 * Drives a chat composer's voice-note flow: it starts, pauses, locks and stops recording through
 * MediaController, plays the recorded file back, and then either sends it as voice or transcribes
 * it and sends the text. VoiceRecordPresenter keeps one MutableStateFlow of RecordDialogState.
 * Every UI change passes that state through one of several reducers, and views read slices of it
 * through the observe methods. The recorded document and its path arrive only through the
 * audioDidSent notification. So registerObservers must run before recording stops, and the send,
 * playback and transcription methods depend on that callback having filled them.
 */
package app.voice.state

import android.text.Editable
import app.analytics4.AnalyticsReporter2
import app.net.await.ErrorProvider
import app.net.await.await
import app.net.await.successBody
import app.repository.BaseRepository
import app.voice.api.VoiceRecognitionApi
import com.lanmerex.TmExtApp.api.upload.FileUploader
import com.lanmerex.record.Voice2TextRequest
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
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
import timer.RecordTimer

/**
 * Holds the state of one recording for one composer. The MessageComposerCallback supplies the
 * coroutine scope and the hint, draft, waveform and progress views, plus the send arguments passed
 * to MediaController.
 */
class VoiceRecordPresenter(
    private val recordView: MessageComposerCallback
) : BaseRepository(), NotificationCenter.NotificationCenterDelegate {
    companion object {

    }
    /**
     * Set by startRecording2. classGuid is compared with the guid of audioDidSent, so only this
     * composer's recordings are taken.
     */
    private var dialogId: Long = 0
    private var classGuid: Int = 0
    /**
     * Filled only by the audioDidSent handler. While it is null, sendVoiceMessage does nothing and
     * transcribeAudio returns NO_VOICE_FILE.
     */
    private var audioDocument: TLRPC.TL_document? = null
    private var audioPath: String? = null
    private var replyingMessageObject: MessageObject? = null

    /**
     * Read once at construction, so notifications and sends stay on that account even if the
     * selected account changes later.
     */
    private val accountId = UserConfig.selectedAccount

    private val uploadApi by lazy {
        FileUploader()
    }
    private val voiceToTextService = getCachedService(VoiceRecognitionApi::class.java)
    private val audioStore by lazy {
        VoiceVisibilityReducer()
    }
    private val waveformStore by lazy {
        VoiceSelectionReducer()
    }
    private val sendFlow by lazy {
        VoiceCancelReducer()
    }
    private val stateReducer by lazy {
        LockVoiceToggleReducer()
    }
    private val recordUiState by lazy {
        Voice2TextReducer()
    }

    /**
     * A local outgoing copy of the recorded document, built in didReceivedNotification. It is used
     * for preview playback and to match MediaController's playing message.
     */
    var recordMessage: MessageObject? = null
        private set
    private var sendDelegate: ChatActivityEnterView.ChatActivityEnterViewDelegate? = null

    /**
     * Stops the player first when it is previewing this recording, then removes the file;
     * audioPath itself stays set.
     */
    fun deleteAudioFile() {
        val messageObject = MediaController.getInstance().playingMessageObject
        if (messageObject != null && messageObject == recordMessage) {
            MediaController.getInstance().cleanupPlayer(true, true)
        }
        if (audioPath != null) {
            if (BuildVars.LOGS_ENABLED) {
                FileLog.d("delete file $audioPath")
            }
            audioPath?.let {
                File(it).delete()
            }
        }
    }

    fun setSendDelegate(param: ChatActivityEnterView.ChatActivityEnterViewDelegate?) {
        sendDelegate = param
    }

    fun startRecording2(dialogId: Long, classGuid: Int, replyingMessageObject: MessageObject?, editingMessageObject: MessageObject?, storyItem: TL_stories.StoryItem?) {
        this.dialogId = dialogId
        this.classGuid = classGuid
        // The let block also runs for null, so a null argument clears any earlier reply target.
        replyingMessageObject.let {
            this.replyingMessageObject = replyingMessageObject
        }
        MediaController.getInstance().startRecording(accountId, dialogId, replyingMessageObject, editingMessageObject, storyItem, classGuid, true, recordView.sendArguments, recordView.duration, recordView.suggestionParams)
    }


    /**
     * Reads the lock group of the current shared state, so it gives the latest lock state.
     */
    fun isVoiceOnce(): Boolean {
        return uiStateFlow.value.lockVoice.isLockVoiceKeep
    }

    fun stopRecording2(send: Int, eraseFile: Boolean, scheduleDate: Int, forceNoInRecordAmplitude: Boolean) {
        MediaController.getInstance().stopRecording(send, eraseFile, scheduleDate, forceNoInRecordAmplitude, 0)
    }

    fun toggleRecordingPause2() {
        MediaController.getInstance().toggleRecordingPause(isVoiceOnce())
    }


    private var startTime: Long = 0
    private var recordedAudioTime: Long = 0
    private var timer: RecordTimer? = null

    /**
     * The shown time is the current run since startTime plus the time banked by pauseTimer. For
     * 65432 ms it passes 65 seconds and 65432 % 1000 / 10 = 43 hundredths.
     */
    private fun updateDuration() {
        val time = System.currentTimeMillis()
        val recordTime = time - startTime + recordedAudioTime
        val durationString = AndroidUtilities.formatTimerDurationFast((recordTime / 1000).toInt(), (recordTime % 1000 / 10).toInt())
        recordView.setHint(durationString)
    }

    /**
     * Ticks every 100 ms to refresh the hint. unregisterObservers releases the timer, so this must
     * be called again for the next recording.
     */
    fun beginRecordTimer() {
        startTime = System.currentTimeMillis()
        recordedAudioTime = 0
        timer = RecordTimer(100, TimeUnit.MILLISECONDS)
        timer?.subscribe { updateDuration() }
        timer?.start()
    }

    /**
     * The stop paths differ only in the send value and eraseFile flag given to MediaController: 1
     * with true here, 0 with false for cancel, and 2 with true for transcription.
     */
    fun stopAndSend() {
        AnalyticsReporter2.reportMessageType(true)
        stopRecording2(1, true, 0, isVoiceOnce())
    }


    fun cancelRecording() {
        stopRecording2(0, false, 0, isVoiceOnce())
    }

    fun stopAndTranscribe() {
        // The button state is set before stopping, so it is already VOICE_TO_TEXT_SELECTED when
        // the recording ends.
        recordButtonState = VoiceActionType.VOICE_TO_TEXT_SELECTED
        stopRecording2(2, true, 0, isVoiceOnce())
    }

    /**
     * Also re-applies the current button state to the UI state, so a freshly attached view starts
     * consistent.
     */
    fun registerObservers() {
        NotificationCenter.getInstance(accountId).addObserver(this, NotificationCenter.audioDidSent)
        NotificationCenter.getInstance(accountId).addObserver(this, NotificationCenter.messagePlayingProgressDidChanged)
        NotificationCenter.getInstance(accountId).addObserver(this, NotificationCenter.messagePlayingDidReset)
        updateRecordButtonState(recordButtonState)
    }

    /**
     * Also releases the record timer. Every send path calls this, so each new recording needs
     * registerObservers and beginRecordTimer again.
     */
    fun unregisterObservers() {
        NotificationCenter.getInstance(accountId).removeObserver(this, NotificationCenter.audioDidSent)
        NotificationCenter.getInstance(accountId).removeObserver(this, NotificationCenter.messagePlayingProgressDidChanged)
        NotificationCenter.getInstance(accountId).removeObserver(this, NotificationCenter.messagePlayingDidReset)
        timer?.pause()
        timer?.release()
        timer = null
    }

    var recordButtonState: VoiceActionType = VoiceActionType.BOTTOM_VOICE_SELECTED
        private set
    /**
     * Maps the button state through VoiceSelectionReducer onto the shared UI state.
     */
    fun updateRecordButtonState(recordBtnState: VoiceActionType) {
        this.recordButtonState = recordBtnState
        uiStateFlow.value = waveformStore.reduce(recordBtnState, uiStateFlow.value)

    }

    /**
     * The pause toggle runs first, then the lock group's onceBtSelected picks the branch. When it
     * is selected, the timer resumes as LOCK_VOICE_KEEP; otherwise the elapsed time is banked and
     * the state becomes RECORD_PAUSE.
     */
    fun toggleRecordLock() {
        toggleRecordingPause2()
        if (uiStateFlow.value.lockVoice.onceBtSelected) {
            recordButtonState = VoiceActionType.LOCK_VOICE_KEEP
            resumeTimer()
        } else {
            pauseTimer()
            recordButtonState = VoiceActionType.RECORD_PAUSE
        }

        uiStateFlow.value = stateReducer.reduce(uiStateFlow.value)
    }

    fun lockRecording() {
        recordButtonState = VoiceActionType.LOCK_VOICE_KEEP
        // Without a delegate, the one-time voice option is treated as available.
        uiStateFlow.value = audioStore.reduce(uiStateFlow.value, sendDelegate?.onceVoiceAvailable() ?: true)
    }

    fun cancelVoice() {
        uiStateFlow.value = sendFlow.reduce(uiStateFlow.value)
    }

    fun resumeTimer() {
        startTime = System.currentTimeMillis()
        timer?.start()
    }

    fun pauseTimer() {
        // Banks the time since the last start. For example, 3000 ms banked plus 1500 ms since
        // resume gives 4500. resumeTimer then resets startTime, so the banked part is not counted
        // twice.
        recordedAudioTime = recordedAudioTime + (System.currentTimeMillis() - startTime)
        timer?.pause()
        timer?.stop()
    }


    /**
     * The single source of UI state. Each reducer returns a new RecordDialogState from the old
     * one, and the result replaces value.
     */
    private val uiStateFlow = MutableStateFlow(RecordDialogState())

    /**
     * Each call creates a new StateFlow, collected eagerly in viewScope, that maps the shared
     * state to one group.
     */
    fun observeWaveform(): StateFlow<LockVoiceGroupState> {
        return uiStateFlow.map { it.lockVoice }.stateIn(recordView.viewScope, SharingStarted.Eagerly, uiStateFlow.value.lockVoice)
    }

    fun observeRecordButtonState(): StateFlow<BottomVoiceGroupState> {
        return uiStateFlow.map { it.bottomVoice }.stateIn(recordView.viewScope, SharingStarted.Eagerly, uiStateFlow.value.bottomVoice)
    }

    fun observeAmplitude(): StateFlow<VoiceCancelGroupState> {
        return uiStateFlow.map { it.voiceCancel }.stateIn(recordView.viewScope, SharingStarted.Eagerly, uiStateFlow.value.voiceCancel)
    }

    fun observeTranscript(): StateFlow<Voice2TextGroupState> {
        return uiStateFlow.map { it.voice2Text }.stateIn(recordView.viewScope, SharingStarted.Eagerly, uiStateFlow.value.voice2Text)
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.audioDidSent) {
            // The args are the guid, then a document or VideoEditedInfo, then the file path; video
            // results are skipped.
            val guid = args[0] as Int
            if (guid == classGuid) {
                val params = args[1]
                if (params !is VideoEditedInfo) {
                    audioDocument = params as? TLRPC.TL_document
                    audioPath = args[2] as? String
                    if (audioDocument != null) {
                        // Builds a message from the current user to the same user, with id 0 and
                        // the date in seconds, so MediaController can play and track the recording
                        // as a MessageObject.
                        val message = TLRPC.TL_message()
                        message.out = true
                        message.id = 0
                        message.peer_id = TLRPC.TL_peerUser()
                        message.from_id = TLRPC.TL_peerUser()
                        message.from_id.user_id = UserConfig.getInstance(accountId).clientUserId
                        message.peer_id.user_id = message.from_id.user_id
                        message.date = (System.currentTimeMillis() / 1000).toInt()
                        message.message = ""
                        message.attachPath = audioPath
                        val messageMedia = TLRPC.TL_messageMediaDocument()
                        message.media = messageMedia
                        messageMedia.flags = messageMedia.flags or 3
                        messageMedia.document = audioDocument
                        message.flags = message.flags or TLRPC.MESSAGE_FLAG_HAS_MEDIA or TLRPC.MESSAGE_FLAG_HAS_FROM_ID
                        recordMessage = MessageObject(accountId, message, false, true)


                        // The first audio attribute gives the draft text, formatted as a short
                        // duration.
                        for (a in audioDocument!!.attributes.indices) {
                            val attribute = audioDocument!!.attributes[a]
                            if (attribute is TLRPC.TL_documentAttributeAudio) {
                                val duration = AndroidUtilities.formatShortDuration(attribute.duration.toInt())
                                recordView.setDraftText(duration)
                                break
                            }
                        }

                        for (a in audioDocument!!.attributes.indices) {
                            val attribute = audioDocument!!.attributes[a]
                            if (attribute is TLRPC.TL_documentAttributeAudio) {
                                // A missing or empty waveform is computed from the file and stored
                                // back on the attribute, so a later send of this document carries
                                // it.
                                if (attribute.waveform == null || attribute.waveform.isEmpty()) {
                                    attribute.waveform = MediaController.getWaveform(audioPath)
                                }
                                attribute.waveform?.let {
                                    recordView.setWaveform(it)
                                }
                                break
                            }
                        }
                    }
                    else {
                        // A notification without a document ends the flow: the delegate is told a
                        // message was sent and the observers are dropped.
                        sendDelegate?.onMessageSend(null, true, 0, 0, 0L)
                        unregisterObservers()
                    }
                }
            }
        }
        else if (id == NotificationCenter.messagePlayingProgressDidChanged) {
            // Copies progress from MediaController's playing object to recordMessage, but only
            // while this recording is the one playing.
            if (recordMessage != null && MediaController.getInstance().isPlayingMessage(recordMessage)) {
                val messageObject = MediaController.getInstance().playingMessageObject
                val progress = messageObject.audioProgress
                recordMessage?.apply {
                    audioProgress = messageObject.audioProgress
                    audioProgressSec = messageObject.audioProgressSec
                }
                recordView.setProgress(progress)
            }
        }
        else if (id == NotificationCenter.messagePlayingDidReset) {
            // When playback resets and this recording is not playing, the input is cleared.
            if (recordMessage != null && !MediaController.getInstance().isPlayingMessage(recordMessage)) {
                recordView.clearInput()
            }
        }
    }

    /**
     * Returns false when there is no recorded message; otherwise it returns whatever
     * MediaController reports for starting playback.
     */
    fun playRecording(): Boolean {
         if (recordMessage == null) {
             return false
         }
        return MediaController.getInstance().playMessage(recordMessage)
    }

    fun pausePlayback() {
        MediaController.getInstance().pauseMessage(recordMessage)
    }

    // Without a recorded file nothing is uploaded and the result is the text "null"
    suspend fun uploadAudioFile(): String {
        var uploadedUrl: String? = null
        audioPath?.let { path ->
            uploadedUrl = uploadApi.uploadFile("", "", "audio", path, audioDocument?.mime_type ?: "")
        }
        return uploadedUrl.toString()
    }

    /**
     * The checks run in order: a document must exist, its duration must not exceed 60 seconds, and
     * then the file is uploaded. A 60-second note passes, while 61 returns DURATION_TOO_LONG
     * before any upload.
     */
    suspend fun transcribeAudio(): VoiceRecognitionResult {
        val document = audioDocument
            ?: return VoiceRecognitionResult("", false, SendErrorCode.NO_VOICE_FILE)
        val durationSeconds = getAudioDuration(document)
        // Only voice notes up to 60 seconds are transcribed
        if (durationSeconds > 60) {
            return VoiceRecognitionResult("", false, SendErrorCode.DURATION_TOO_LONG)
        }
        val uploadedUrl = uploadAudioFile()
        // The uploaded value becomes vid. A duration of zero or less is sent as a null
        // voiceDuration.
        val request = Voice2TextRequest(
            vid = uploadedUrl,
            voiceDuration = durationSeconds.toLong().takeIf { it > 0 }
        )
        val response = voiceToTextService.recognize(request).await()
        val body = response.successBody()
        val text = body?.content.orEmpty()
        // Success depends only on whether the response is an ErrorProvider. An empty body still
        // counts as success, with empty text.
        val hasError = response is ErrorProvider
        return VoiceRecognitionResult(
            text,
            !hasError,
            if (hasError) SendErrorCode.NETWORK_ERROR else null
        )
    }

    /**
     * Returns the duration of the first audio attribute, or 0.0 when there is none.
     */
    fun getAudioDuration(document: TLRPC.TL_document): Double {
        for (attribute in document.attributes) {
            if (attribute is TLRPC.TL_documentAttributeAudio) {
                return attribute.duration.toDouble()
            }
        }
        return 0.0
    }

    fun startVoiceToText() {
        AnalyticsReporter2.reportLocale()
        // LOADING is published before the coroutine starts, so the UI shows progress at once.
        uiStateFlow.value = recordUiState.reduce(LoadingState.LOADING, uiStateFlow.value)
        recordView.viewScope.launch(Dispatchers.Main) {
            val result = transcribeAudio()
            AnalyticsReporter2.reportConvert(result)
            // The state is updated on the main dispatcher, like the other UI state changes.
            // The button state becomes VOICE2TEXT_FINISH in both
            // outcomes. A non-null errorMsg selects ERROR; otherwise the state is SUCCESS with
            // resultText.
            withContext(Dispatchers.Main) {
                recordButtonState = VoiceActionType.VOICE2TEXT_FINISH
                if (result.errorMsg != null) {
                    uiStateFlow.value = recordUiState.reduce(LoadingState.ERROR, uiStateFlow.value, null, result.errorMsg)
                }
                else uiStateFlow.value = recordUiState.reduce(LoadingState.SUCCESS, uiStateFlow.value, result.resultText)
            }
        }
    }

    fun sendTextMessage(editable: Editable?) {
        // editable.toString() turns a null editable into the text "null". The text goes to
        // dialogId with replyingMessageObject and the view's reply message.
        val params = SendMessagesHelper.SendMessageParams.of(editable.toString(), dialogId, replyingMessageObject, recordView.replyMessage, null, true, null, null, null, true, 0, 0, null, false)
        AnalyticsReporter2.reportMessageType(false)
        SendMessagesHelper.getInstance(accountId).sendMessage(params)
        sendDelegate?.onMessageSend(null, true, 0, 0, 0L)
        // Unlike sendVoiceMessage, the text path also deletes the recorded file after sending.
        unregisterObservers()
        deleteAudioFile()
    }

    fun sendVoiceMessage() {
        if (audioDocument != null) {
            AnalyticsReporter2.reportMessageType(true)
            // A preview of this recording is stopped before the document is sent.
            val messageObject = MediaController.getInstance().playingMessageObject
            if (messageObject != null && messageObject == recordMessage) {
                MediaController.getInstance().cleanupPlayer(true, true)
            }
            // When isVoiceOnce() is true, Int.MAX_VALUE is passed in that slot, otherwise 0. The
            // file path is sent along with the document.
            val params = SendMessagesHelper.SendMessageParams.of(audioDocument, null, audioPath, dialogId, replyingMessageObject, recordView.replyMessage, null, null, null, null, true, 0, 0, if (isVoiceOnce()) Int.MAX_VALUE else 0, null, null, false)
            SendMessagesHelper.getInstance(accountId).sendMessage(params)
            sendDelegate?.onMessageSend(null, true, 0, 0, 0L)
            unregisterObservers()
        }
    }


}
