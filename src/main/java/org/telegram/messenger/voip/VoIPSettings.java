/*
 * Abstract class without members; it can't be instantiated and stores no values.
 */
package org.telegram.messenger.voip;

public abstract class VoIPSettings {
}
