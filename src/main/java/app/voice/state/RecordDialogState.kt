package app.voice.state

/**
 * 整体对话框状态，包含所有子状态
 */
data class RecordDialogState(
    val bottomVoice: BottomVoiceGroupState = BottomVoiceGroupState(),
    val voiceCancel: VoiceCancelGroupState = VoiceCancelGroupState(),
    val voice2Text: Voice2TextGroupState = Voice2TextGroupState(),
    val lockVoice: LockVoiceGroupState = LockVoiceGroupState(),
)
