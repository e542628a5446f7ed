/*
 * Declares no members at all, so it carries no state or behaviour.
 */
package org.telegram.ui.rich;

public abstract class RichNoOpHolder {
}
