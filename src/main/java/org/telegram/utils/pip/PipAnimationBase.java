/*
 * An empty abstract class: nothing to call, nothing to override.
 */
package org.telegram.utils.pip;

public abstract class PipAnimationBase {
}
