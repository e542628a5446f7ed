/*
 * Declares an empty abstract type without members that cannot be instantiated by itself.
 */
package org.telegram.ui;

public abstract class MediaHolder {}
