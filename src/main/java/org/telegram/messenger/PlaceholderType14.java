/*
 * Holds nothing: an abstract class body with no declarations inside it.
 */
package org.telegram.messenger;

public abstract class PlaceholderType14 {
}
