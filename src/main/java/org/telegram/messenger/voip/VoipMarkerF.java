/*
 * Empty abstract class; its only member is a public no-argument constructor.
 */
package org.telegram.messenger.voip;

public abstract class VoipMarkerF {

    public VoipMarkerF() {
    }

}
