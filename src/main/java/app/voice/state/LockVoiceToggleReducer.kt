/*
 * Flips the paused flag. Paused shows the finish tip and hides the center tip, and resuming
 * reverses both.
 */
package app.voice.state

class LockVoiceToggleReducer {
    fun reduce(oldState: RecordDialogState): RecordDialogState {
        val newIsPause = !oldState.lockVoice.isRecordPause
        return oldState.copy(
            lockVoice =
                oldState.lockVoice.copy(
                    isRecordPause = newIsPause,
                    tipRecordFinishVisible = newIsPause,
                    centerTipVisible = !newIsPause,
                ),
        )
    }
}
