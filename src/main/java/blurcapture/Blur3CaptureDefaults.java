/*
 * Fallbacks for IBlur3Capture. A capture that does not tell its content's state leaves the hash
 * unsupported, so the glass draws it again every time.
 */
package blurcapture;

import android.graphics.RectF;

import org.telegram.ui.Components.blur3.capture.IBlur3Capture;
import org.telegram.ui.Components.blur3.capture.IBlur3Hash;

public abstract class Blur3CaptureDefaults {
    public static void captureCalculateHash(IBlur3Capture receiver, IBlur3Hash hash, RectF position) {
        hash.unsupported();
    }
}
