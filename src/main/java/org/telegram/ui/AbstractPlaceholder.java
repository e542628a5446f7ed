/*
 * Declares an empty abstract class with no members, so it cannot be instantiated directly.
 */
package org.telegram.ui;

public abstract class AbstractPlaceholder {}
