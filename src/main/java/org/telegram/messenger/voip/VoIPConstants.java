/*
 * Empty abstract class with no fields, methods or explicit constructors.
 */
package org.telegram.messenger.voip;

public abstract class VoIPConstants {
}
