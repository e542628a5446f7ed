package app.voice.state

/**
 * 语音转文字相关状态
 */
data class Voice2TextGroupState(
    val isSelected: Boolean = false,
    val voiceToTextDescVisible: Boolean = false,
    val loadingState: LoadingState = LoadingState.BEFORE_LOADING,
    val rightTipVisible: Boolean = false,
    val successResult: String = "",
    val errorMsg: String = "",
    val voiceCancelBt2Visible: Boolean = false,
    val sendOrigVoiceBtVisible: Boolean = false,
)
