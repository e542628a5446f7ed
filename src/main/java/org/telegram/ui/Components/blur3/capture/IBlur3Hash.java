/*
 * What a glass capture tells of its content before the glass redraws: a capture that can name
 * its content's state adds it; one that cannot marks the hash unsupported, so the glass captures
 * it again on every frame.
 */
package org.telegram.ui.Components.blur3.capture;

public interface IBlur3Hash {
    /** The content's state cannot be told: capture it anew each time. */
    void unsupported();
}
