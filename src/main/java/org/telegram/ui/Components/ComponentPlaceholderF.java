/*
 * Declares an empty abstract class with no fields, methods or state.
 */
package org.telegram.ui.Components;

public abstract class ComponentPlaceholderF {}
