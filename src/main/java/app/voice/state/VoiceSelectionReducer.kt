/*
 * Turns one action type into exclusive selection flags: a group is selected only when the type
 * names it. Any other type therefore clears all four, and description and tip visibility follow
 * each group's selection.
 */
package app.voice.state

/**
 * 负责处理语音选择动作的 Reducer，更新组件选中与可见状态。
 */
class VoiceSelectionReducer {
    fun reduce(
        type: VoiceAction.VoiceActionType,
        oldState: RecordDialogState,
    ): RecordDialogState {
        // Example: VOICE_CANCEL_SELECTED leaves only the cancel icon selected. The text and lock
        // tips are hidden because both depend on their own group's selection.
        val isBottomVoiceSelected = type == VoiceAction.VoiceActionType.BOTTOM_VOICE_SELECTED
        val newBottomVoice = oldState.bottomVoice.copy(isSelected = isBottomVoiceSelected)
        val isVoiceCancelIconSelected = type == VoiceAction.VoiceActionType.VOICE_CANCEL_SELECTED
        val newVoiceCancelIcon = oldState.voiceCancel.copy(isSelected = isVoiceCancelIconSelected)
        val isVoiceToTextSelected = type == VoiceAction.VoiceActionType.VOICE_TO_TEXT_SELECTED
        val newVoiceToText =
            oldState.voice2Text.copy(
                isSelected = isVoiceToTextSelected,
                voiceToTextDescVisible = isVoiceToTextSelected,
                rightTipVisible = isVoiceToTextSelected,
            )
        // The center tip is shown for two types. For BOTTOM_VOICE_SELECTED it turns on while the
        // lock group itself stays unselected.
        val isVoiceKeepSelected = type == VoiceAction.VoiceActionType.LOCK_VOICE_SELECTED
        val newVoiceToLockState =
            oldState.lockVoice.copy(
                isSelected = isVoiceKeepSelected,
                keepRecordDescVisible = isVoiceKeepSelected,
                centerTipVisible = isVoiceKeepSelected || isBottomVoiceSelected,
            )
        return oldState.copy(
            bottomVoice = newBottomVoice,
            voiceCancel = newVoiceCancelIcon,
            voice2Text = newVoiceToText,
            lockVoice = newVoiceToLockState,
        )
    }
}
