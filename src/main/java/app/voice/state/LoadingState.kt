package app.voice.state

/** Where a voice-to-text request stands: not started, waiting for the answer, answered, failed. */
enum class LoadingState {
    BEFORE_LOADING,
    LOADING,
    SUCCESS,
    ERROR,
}
