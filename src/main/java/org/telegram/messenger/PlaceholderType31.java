/*
 * Abstract class with no fields or methods, so it adds no behaviour.
 */
package org.telegram.messenger;

public abstract class PlaceholderType31 {
}
