/*
 * Builds the next dialog state for one speech-to-text phase by copying the old state and replacing
 * only the four groups it touches. LOADING hides the lock controls and shows the record-finish
 * tip. ERROR and SUCCESS show the result or error, hide the bottom key and cancel icon, and offer
 * cancel and send-original buttons. Any other phase only records the new loading state.
 */
package app.voice.state

class Voice2TextReducer {
    fun reduce(
        loadingState: LoadingState,
        oldState: RecordDialogState,
        result: String = "",
        sendErrorCode: SendErrorCode? = null
    ): RecordDialogState {
        var newBottomVoiceState = oldState.bottomVoice
        var newVoiceCancelIconState = oldState.voiceCancel
        // The loading state is written here before the branch, so even the empty else branch
        // stores it.
        var newVoiceToTextState = oldState.voice2Text.copy(
            loadingState = loadingState,
        )
        var newVoiceToLockState = oldState.lockVoice
        when (loadingState) {
            LoadingState.LOADING -> {
                newVoiceToLockState = newVoiceToLockState.copy(
                    isSelected = false,
                    isLockVoiceBtVisible = false,
                    onceBtVisible = false,
                    isLockVoiceKeep = false,
                    playVoiceBtVisible = false,
                    tipRecordFinishVisible = true,
                    centerTipVisible = false,
                )
            }

            LoadingState.ERROR, LoadingState.SUCCESS -> {

                // A null error code gives an empty message rather than null.
                val errorMsg: String = sendErrorCode?.message() ?: ""
                newVoiceToTextState = newVoiceToTextState.copy(
                    isSelected = false,
                    voiceToTextDescVisible = false,
                    rightTipVisible = result.isNotEmpty(),
                    successResult = result,
                    errorMsg = errorMsg,
                    voiceCancelBt2Visible = true,
                    sendOrigVoiceBtVisible = true,
                )
                // Lock button and play button visibility are left as they were in this branch,
                // unlike LOADING.
                newVoiceToLockState = newVoiceToLockState.copy(
                    isSelected = false,
                    onceBtVisible = false,
                    isLockVoiceKeep = false,
                    tipRecordFinishVisible = result.isEmpty(),
                    centerTipVisible = false,
                )
                newBottomVoiceState = newBottomVoiceState.copy(isVisible = false)
                newVoiceCancelIconState = newVoiceCancelIconState.copy(
                    voiceCancelBtVisible = false,
                    isSelected = false,
                )

            }

            else -> {}
        }
        return oldState.copy(
            bottomVoice = newBottomVoiceState,
            voiceCancel = newVoiceCancelIconState,
            voice2Text = newVoiceToTextState,
            lockVoice = newVoiceToLockState,
        )
    }
}
