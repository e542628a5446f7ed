/*
 * Reports a state's duration, but always returns 0 whatever VoIPServiceState it is given,
 * including null.
 */
package org.telegram.messenger.voip;

public abstract class VoipStateDurationProvider {

    public static long getStateDuration(VoIPServiceState state) {
        return 0;
    }
}
