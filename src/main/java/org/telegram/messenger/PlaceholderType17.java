/*
 * Declares no members; subclasses inherit only what Object already provides.
 */
package org.telegram.messenger;

public abstract class PlaceholderType17 {
}
