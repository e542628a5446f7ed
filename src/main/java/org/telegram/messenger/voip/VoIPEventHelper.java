/*
 * Abstract class with an empty body; subclasses inherit nothing from it.
 */
package org.telegram.messenger.voip;

public abstract class VoIPEventHelper {
}
