/*
 * Drives voice-message recording for a view. It starts, pauses and stops recording through
 * MediaController, runs an on-screen timer, and receives the finished recording through
 * NotificationCenter. When the recording arrives, it is wrapped in a local outgoing message so it
 * can be previewed, and the view gets its duration, waveform and playback progress. The recording
 * is then either sent as a voice message or uploaded for speech-to-text, with the text sent
 * instead. Call init before startRecord. release removes the observers and stops the timer, while
 * resetRecordedState discards the file and preview.
 */
package com.lanmerex.record

import android.text.Editable
import com.drake.interval.Interval
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lanmerex.TmExApp.netconfig.CatchException
import com.lanmerex.TmExtApp.api.repository.BaseRepository
import com.lanmerex.TmExtApp.api.upload.OssUploader
import com.lanmerex.record.net.Voice2TextApi
import java.io.File
import java.util.concurrent.TimeUnit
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

class RecordPresenter(private val iRecordView: IRecordView) : BaseRepository(),
    NotificationCenter.NotificationCenterDelegate {
    /**
     * The account is captured once at construction, and every observer, send and user lookup uses
     * it, so a later account switch is not followed.
     */
    private val currentAccount: Int = UserConfig.selectedAccount

    private val ossUploader by lazy { OssUploader() }
    /**
     * Created at construction from the repository base class, unlike the lazily built uploader.
     */
    private val voice2TextApi = getService(Voice2TextApi::class.java)

    /**
     * This guid is passed to startRecording, and audioDidSent notifications carrying any other
     * guid are ignored.
     */
    private var recordingGuid: Int = 0
    private var dialogId: Long = 0
    private var replyingMessageObject: MessageObject? = null
    var delegate: ChatActivityEnterView.ChatActivityEnterViewDelegate? = null

    /**
     * Ticks every 100 ms while running. It is null before startRecordTime and after release.
     */
    private var interval: Interval? = null
    private var startTime: Long = 0
    /**
     * Milliseconds recorded before the latest pause, added to the current segment so a pause does
     * not restart the clock.
     */
    private var alreadyRecordTime: Long = 0

    /**
     * The next three fields describe the finished recording: the document, a local message
     * wrapping it for preview playback, and the file path. They are set from audioDidSent and
     * cleared together by resetRecordedState.
     */
    private var audioToSend: TLRPC.TL_document? = null
    var audioToSendMessageObject: MessageObject? = null
        private set
    private var audioToSendPath: String? = null
    /**
     * Registers for the recording result and the two playback notifications the preview relies on.
     * It must precede startRecord and is needed again after release.
     */
    fun init() {
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.audioDidSent)
        NotificationCenter.getInstance(currentAccount)
            .addObserver(this, NotificationCenter.messagePlayingProgressDidChanged)
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.messagePlayingDidReset)
    }

    /**
     * Returns false without touching the player when no recording has arrived yet.
     */
    fun playAudio(): Boolean {
        if (audioToSendMessageObject == null) {
            return false
        }
        return MediaController.getInstance().playMessage(audioToSendMessageObject)
    }

    fun pauseAudio() {
        MediaController.getInstance().pauseMessage(audioToSendMessageObject)
    }

    // 语音转文字
    suspend fun voice2Text(): Voice2TextResult {
        // Checks run in order: no recording gives NO_VOICE_FILE, then a duration over 60 seconds
        // gives DURATION_TOO_LONG. Exactly 60 passes, and a document without an audio attribute
        // counts as 0 seconds.
        val tl = audioToSend ?: return Voice2TextResult(
            "",
            false,
            Voice2TextErrorMsg.NO_VOICE_FILE
        )
        val duration = getAudioDuration(tl)
        if (duration > 60) {
            return Voice2TextResult("", false, Voice2TextErrorMsg.DURATION_TOO_LONG)
        }

        // The upload sits outside runCatching, so an upload error reaches the caller instead of
        // becoming NETWORK_ERROR.
        val audioUrl = uploadVoice2Oss()
        val request = Voice2TextRequest(audioUrl)
        var result: String? = null
        var success = false
        var msg: Voice2TextErrorMsg? = null

        // Here success means the call did not throw and returned a successful status. A missing body
        // still yields success with empty text.
        runCatching {
            // execute performs the HTTP call synchronously on the calling coroutine's thread.
            voice2TextApi.voice2Text(request).execute()
        }.onSuccess {
            if (it.isSuccessful) {
                result = it.body()?.content
                success = true
            } else {
                // A response outside the 2xx range reports NETWORK_ERROR, and success stays false.
                msg = Voice2TextErrorMsg.NETWORK_ERROR
            }
        }.onFailure {
            // Thrown errors are recorded in Crashlytics under a tagged wrapper before being mapped
            // to NETWORK_ERROR.
            FirebaseCrashlytics.getInstance().recordException(
                CatchException("voice2TextApi-$it", it)
            )
            msg = Voice2TextErrorMsg.NETWORK_ERROR
        }

        return Voice2TextResult(result ?: "", success, msg)
    }

    private suspend fun uploadVoice2Oss(): String {
        // Requires audioToSendPath to be set. The file is uploaded with the document's mime type,
        // and the returned location is used as the recognition request's URL.
        val file = File(audioToSendPath!!)
        return ossUploader.uploadFile(file, audioToSend?.mime_type ?: "").toString()
    }

    fun startRecord(
        dialogId: Long, recordingGuid: Int,
        replyingMessageObject: MessageObject?,
        threadMessageObject: MessageObject?,
        storyItem: TL_stories.StoryItem?
    ) {
        // Stored so both send methods later target the same dialog and reply.
        this.dialogId = dialogId
        this.recordingGuid = recordingGuid
        this.replyingMessageObject = replyingMessageObject

        // The quick-reply shortcut values come from the view. recordingGuid is forwarded so the
        // resulting audioDidSent can be matched.
        MediaController.getInstance().startRecording(
            currentAccount, dialogId, replyingMessageObject, threadMessageObject,
            storyItem, recordingGuid, true, iRecordView.quickShortcut, iRecordView.quickShortcutId
        )
    }

    fun toggleRecord(pause: Boolean) {
        MediaController.getInstance().toggleRecordingPause(pause)
    }

    private fun stopRecording(what: Int, once: Boolean, speedType: Int, sense: Boolean) {
        MediaController.getInstance().stopRecording(
            what, once, speedType, sense
        )
    }

    /**
     * The three stop variants differ only in the first two arguments passed to MediaController
     * (1/true, 2/true, 0/false). The speed type is always 0.
     */
    fun stopRecordAndSend(sense: Boolean) {
        stopRecording(1, true, 0, sense)
    }

    fun stopRecordNotSend(sense: Boolean) {
        stopRecording(2, true, 0, sense)
    }

    fun cancelRecord(sense: Boolean) {
        stopRecording(0, false, 0, sense)
    }

    /**
     * Sends the transcribed text as a plain text message to the recorded dialog. It then
     * unregisters and deletes the recording, because the audio itself is not sent.
     */
    fun sendVoice2TextResult(text: Editable?) {
        val params = SendMessagesHelper.SendMessageParams.of(
            text.toString(), dialogId, replyingMessageObject, iRecordView.threadMessage,
            null, true, null, null, null, true, 0, null, false
        )
        SendMessagesHelper.getInstance(currentAccount).sendMessage(params)
        delegate?.onMessageSend(null, true, 0)
        release()
        resetRecordedState()
    }

    fun sendRecordedVoice(pushSilent: Boolean) {
        // Does nothing until a recording has arrived. If the preview is playing, it is stopped
        // first, then the document is sent along with its local file path.
        audioToSend?.run {
            (MediaController.getInstance().getPlayingMessageObject())?.let {
                if (it === audioToSendMessageObject) {
                    MediaController.getInstance().cleanupPlayer(true, true)
                }
            }
            val params = SendMessagesHelper.SendMessageParams.of(
                this, null,
                audioToSendPath, dialogId, replyingMessageObject,
                iRecordView.threadMessage, null, null,
                null, null, true, 0, if (pushSilent) Int.MAX_VALUE else 0, null, null, false
            )
            SendMessagesHelper.getInstance(currentAccount).sendMessage(params)
            delegate?.onMessageSend(null, true, 0)
            // Only release runs here, so the observers and timer go away but the recording fields
            // stay set until resetRecordedState.
            release()
        }
    }

    /**
     * Stops the player only when it is playing this preview, deletes the file, and clears all
     * three recording fields. With nothing recorded, the delete is skipped.
     */
    fun resetRecordedState() {
        (MediaController.getInstance().getPlayingMessageObject())?.let {
            if (it === audioToSendMessageObject) {
                MediaController.getInstance().cleanupPlayer(true, true)
            }
        }
        if (audioToSendPath != null) {
            if (BuildVars.LOGS_ENABLED) {
                FileLog.d("delete file $audioToSendPath")
            }
            File(audioToSendPath!!).delete()
        }
        audioToSend = null
        audioToSendMessageObject = null
        audioToSendPath = null
    }

    /**
     * Returns the first audio attribute's duration in seconds, or 0.0 when none exists.
     */
    private fun getAudioDuration(document: TLRPC.TL_document): Double {
        document.attributes.forEach {
            if (it is TLRPC.TL_documentAttributeAudio) {
                return it.duration.toDouble()
            }
        }
        return 0.0
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.audioDidSent) {
            // The arguments carry the guid, then the result object, then the file path.
            val guid = args[0] as Int
            if (guid != recordingGuid) {
                return
            }
            // Video results are left alone; only audio results are turned into a preview.
            if (args[1] !is VideoEditedInfo) {
                audioToSend = args[1] as? TLRPC.TL_document
                audioToSendPath = args[2] as? String
                audioToSend?.run {
                    // Builds a local, unsent outgoing message from the current user to themselves
                    // with id 0. It exists only so MediaController can play the recording and
                    // progress can be matched against it.
                    val message: TLRPC.Message = TLRPC.TL_message()
                    message.out = true
                    message.id = 0
                    message.peer_id = TLRPC.TL_peerUser()
                    message.from_id = TLRPC.TL_peerUser()
                    message.from_id?.user_id = UserConfig.getInstance(currentAccount).getClientUserId()
                    message.peer_id?.user_id = message.from_id!!.user_id
                    message.date = (System.currentTimeMillis() / 1000).toInt()
                    message.message = ""
                    message.attachPath = audioToSendPath
                    val mediaMessage = TLRPC.TL_messageMediaDocument()
                    mediaMessage.flags = mediaMessage.flags or 3
                    mediaMessage.document = this
                    message.media = mediaMessage
                    message.flags = message.flags or 0x300
                    audioToSendMessageObject = MessageObject(
                        currentAccount, message,
                        false, true
                    )
                    // The first audio attribute supplies the displayed duration.
                    for (attribute in attributes) {
                        if (attribute is TLRPC.TL_documentAttributeAudio) {
                            val duration = AndroidUtilities.formatShortDuration(attribute.duration.toInt())
                            iRecordView.setRecordVideoTime(duration)
                            break
                        }
                    }
                    for (attribute in attributes) {
                        if (attribute is TLRPC.TL_documentAttributeAudio) {
                            // A missing or empty waveform is computed from the file and written
                            // back into the attribute, so the document sent later carries it.
                            attribute.waveform?.let { waveform ->
                                if (waveform.isEmpty()) {
                                    attribute.waveform = MediaController.getWaveform(audioToSendPath)
                                }
                            } ?: run {
                                attribute.waveform = MediaController.getWaveform(audioToSendPath)
                            }
                            iRecordView.showRecordWave(attribute.waveform)
                            break
                        }
                    }

                } ?: run {
                    // When the result is not a document, the flow ends: the delegate is told a
                    // message was sent and the observers are removed.
                    delegate?.onMessageSend(null, true, 0)
                    release()
                }
            }

        } else if (id == NotificationCenter.messagePlayingProgressDidChanged) {
            // Only this preview's progress is relayed. Progress and seconds are copied from the
            // player's own object, which may be a different instance from the one built here.
            audioToSendMessageObject?.let { messageObject ->
                if (MediaController.getInstance().isPlayingMessage(messageObject)) {
                    val messageObject1 = MediaController.getInstance().getPlayingMessageObject()
                    messageObject.audioProgress = messageObject1.audioProgress
                    val progress = messageObject.audioProgress
                    messageObject.audioProgressSec = messageObject1.audioProgressSec
                    iRecordView.updateVoicePlayProgress(progress)
                }
            }
        } else if (id == NotificationCenter.messagePlayingDidReset) {
            // Once playback resets and this preview is no longer playing, the view is told
            // playback finished.
            audioToSendMessageObject?.let { messageObject ->
                if (!MediaController.getInstance().isPlayingMessage(messageObject)) {
                    iRecordView.finishPlayVoice()
                }
            }
        }
    }

    /**
     * Does not discard the recording; pair it with resetRecordedState for that.
     */
    fun release() {
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.audioDidSent)
        NotificationCenter.getInstance(currentAccount)
            .removeObserver(this, NotificationCenter.messagePlayingProgressDidChanged)
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.messagePlayingDidReset)

        interval?.pause()
        interval?.cancel()
        interval = null
    }

    /**
     * Starts the timer from zero. Each tick recomputes elapsed time from the wall clock instead of
     * counting ticks.
     */
    fun startRecordTime() {
        startTime = System.currentTimeMillis()
        alreadyRecordTime = 0
        interval = Interval(100, TimeUnit.MILLISECONDS)
        interval?.subscribe { updateTime() }
        interval?.start()
    }

    fun pauseRecordTime() {
        // Folds the segment since the last start into the total. For example, start at 0 and pause
        // at 4000 for a total of 4000, then resume at 10000 and pause at 13000 for 7000.
        alreadyRecordTime = System.currentTimeMillis() - startTime + alreadyRecordTime
        interval?.pause()
        interval?.reset()
    }

    fun resumeRecordTime() {
        // Only the segment start moves, so the time recorded before the pause is kept.
        startTime = System.currentTimeMillis()
        interval?.start()
    }

    private fun updateTime() {
        val e1 = System.currentTimeMillis()
        // For example, 12345 ms passes 12 seconds and 34 hundredths to the formatter.
        val difference = e1 - startTime + alreadyRecordTime
        val string = AndroidUtilities.formatTimerDurationFast(
            (difference / 1000).toInt(), ((difference % 1000) / 10).toInt()
        )
        iRecordView.updateRecordTime(string)
    }

    companion object
}
