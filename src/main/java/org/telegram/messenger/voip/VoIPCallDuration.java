/*
 * Offers one static duration lookup whose result never depends on the state argument, including
 * null.
 */
package org.telegram.messenger.voip;

public abstract class VoIPCallDuration {

    /**
     * Always returns 0.
     */
    public static long getDurationMillis(VoIPServiceState state) {
        return 0L;
    }
}
