package app.voice.state

/**
 * 底部录音键状态
 */
data class BottomVoiceGroupState(
    val isSelected: Boolean = false,
    val isClickable: Boolean = true,
    val isVisible: Boolean = true,
)
