/*
 * Empty abstract class: it declares no members and cannot be instantiated itself.
 */
package org.telegram.messenger.utils;

public abstract class AbstractUtilsBase {
}
