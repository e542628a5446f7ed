package org.telegram.messenger.voip;

/** A call's state as its duration helpers read it (VoIPCallDuration, VoipStateDurationProvider). */
public interface VoIPServiceState {

    int getCallState();

    long getCallDuration();
}
