/*
 * Declares an empty abstract type that carries no state and cannot be instantiated directly.
 */
package org.telegram.ui;

public abstract class SettingsHolder {}
