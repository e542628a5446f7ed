/*
 * Caps a LifecycleRegistry's state at an optional forced ceiling while keeping the state callers
 * asked for. Each set, direct or through a lifecycle event, records the request and applies only
 * the clamped value, and clearing the ceiling reapplies the recorded request.
 */
package com.lanmerex.life

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

class ClampedLifecycleRegistry(provider: LifecycleOwner) : LifecycleRegistry(provider) {

    private var forcedState: State? = null
    /**
     * Latest request, kept even when clamped, so that clearing the force can restore it.
     */
    private var requestedState: State = currentState

    // Caps the state at the forced state; a forced DESTROYED yields null so nothing is applied.
    private fun clampState(state: State): State? = when (forcedState) {
        null, State.RESUMED -> state
        // A forced STARTED turns RESUMED into STARTED but lets CREATED through unchanged.
        State.STARTED -> if (state.ordinal > State.STARTED.ordinal) State.STARTED else state
        State.CREATED -> if (state.ordinal > State.CREATED.ordinal) State.CREATED else state
        State.INITIALIZED -> if (state.ordinal > State.INITIALIZED.ordinal) State.INITIALIZED else state

        else -> null
    }

    fun setForcedState(state: State?) {
        if (forcedState == state) return
        forcedState = state
        if (state == null) {
            currentState = requestedState
        } else if (currentState.ordinal > state.ordinal) {
            // Bypass the override so the requested state survives until the force is cleared.
            clampState(state)?.let {
                super.setCurrentState(it)
            }
        }
    }

    override fun getCurrentState(): State = super.getCurrentState()

    override fun setCurrentState(value: State) {
            requestedState = value
            clampState(value)?.let {
                super.setCurrentState(it)
            }
        }

    override fun handleLifecycleEvent(event: Lifecycle.Event) {
        // Sends events through the override, so ON_RESUME under a forced CREATED records RESUMED
        // but the state stays CREATED.
        currentState = event.targetState
    }
}
