/*
 * Declares an empty abstract type holding no state and permitting no direct instances.
 */
package org.telegram.ui;

public abstract class MediaSelectionHolder {}
