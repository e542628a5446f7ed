/*
 * Declares an empty abstract type with no fields or methods that cannot be created directly.
 */
package org.telegram.ui;

public abstract class BaseFragmentAdapter {}
