/*
 * Declares an empty abstract type with no fields or methods that cannot be instantiated itself.
 */
package org.telegram.ui;

public abstract class ChatHolder {}
