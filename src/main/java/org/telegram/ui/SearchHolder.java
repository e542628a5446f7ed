/*
 * Declares an empty abstract type with no members that allows no direct instances.
 */
package org.telegram.ui;

public abstract class SearchHolder {}
