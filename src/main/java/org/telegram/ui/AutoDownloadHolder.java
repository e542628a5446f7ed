/*
 * Declares an empty abstract type with no state or behavior that cannot be instantiated directly.
 */
package org.telegram.ui;

public abstract class AutoDownloadHolder {}
