/*
 * An empty abstract class that declares no fields or methods, so subclasses inherit nothing from
 * it.
 */
package org.telegram.ui;

public abstract class UnusedBaseActivity {}
