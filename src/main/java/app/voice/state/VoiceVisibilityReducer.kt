/*
 * Moves the lock group into its kept-recording layout: lock button and keep description hidden,
 * play button shown, once-button visibility from the caller.
 */
package app.voice.state

class VoiceVisibilityReducer {
    fun reduce(
        oldState: RecordDialogState,
        onceVisible: Boolean,
    ): RecordDialogState {
        return oldState.copy(
            lockVoice =
                oldState.lockVoice.copy(
                    isLockVoiceBtVisible = false,
                    onceBtVisible = onceVisible,
                    isLockVoiceKeep = true,
                    keepRecordDescVisible = false,
                    playVoiceBtVisible = true,
                ),
        )
    }
}
