/*
 * Offers a static reset() with an empty body, so calling it does nothing.
 */
package org.telegram.messenger.voip;

public abstract class VoipResetHelperB {

    public static void reset() {

    }
}
