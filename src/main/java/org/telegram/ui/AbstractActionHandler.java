/*
 * Declares an empty abstract type that has no members to inherit.
 */
package org.telegram.ui;

public abstract class AbstractActionHandler {
}
