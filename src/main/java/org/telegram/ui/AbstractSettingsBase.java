/*
 * Declares an empty abstract base class without any members.
 */
package org.telegram.ui;

public abstract class AbstractSettingsBase {
}
