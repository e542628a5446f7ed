/*
 * Declares an empty abstract type holding no members and allowing no direct instances.
 */
package org.telegram.ui;

public abstract class DialogHolder {}
