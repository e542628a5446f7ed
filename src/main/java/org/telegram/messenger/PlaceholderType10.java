/*
 * No fields, constructors or methods are declared; only Object's members exist.
 */
package org.telegram.messenger;

public abstract class PlaceholderType10 {
}
