/*
 * Holds selection and cancel-button visibility flags; the button starts visible and unselected.
 */
package app.voice.state

data class VoiceCancelGroupState(
    val isSelected: Boolean = false,
    val voiceCancelBtVisible: Boolean = true,
)
