/*
 * Empty abstract type with no state or methods; it cannot be instantiated directly.
 */
package org.telegram.messenger;

public abstract class PlaceholderType18 {
}
