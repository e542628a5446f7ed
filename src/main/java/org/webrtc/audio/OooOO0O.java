/*
 * Declares an abstract class with no members, so it cannot be instantiated.
 */
package org.webrtc.audio;

public abstract class OooOO0O {
}
