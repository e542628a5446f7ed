/*
 * Flips the lock-voice keep flag of a record dialog state and returns the changed copy.
 */
package app.voice.state

class VoiceCancelReducer {
    fun toggleVoiceCancel(oldState: RecordDialogState): RecordDialogState {
        return oldState.copy(
            lockVoice = oldState.lockVoice.copy(
                isLockVoiceKeep = !oldState.lockVoice.isLockVoiceKeep
            )
        )
    }
}
