package app.voice.state

/**
 * 锁定状态相关状态
 */
data class LockVoiceGroupState(
    val isSelected: Boolean = false,
    val isLockVoiceBtVisible: Boolean = true,
    val onceBtSelected: Boolean = false,
    val onceBtVisible: Boolean = false,
    val isLockVoiceKeep: Boolean = false,
    val keepRecordDescVisible: Boolean = false,
    val isRecordPause: Boolean = false,
    val playVoiceBtVisible: Boolean = false,
    val tipRecordFinishVisible: Boolean = false,
    val centerTipVisible: Boolean = false,
)
