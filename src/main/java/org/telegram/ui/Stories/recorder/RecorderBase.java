/*
 * Declares an empty abstract base type with no members or behavior.
 */
package org.telegram.ui.Stories.recorder;

abstract public class RecorderBase {
}
