/*
 * Declares an empty abstract class with no fields or methods.
 */
package org.telegram.messenger.voip;

public abstract class VoipMarkerM {

}
