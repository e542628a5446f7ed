/*
 * Builds a Detector by passing the options to the OooO00o method of the shared OooO00o_2 instance
 * and casting the result; null options are checked first.
 */
package vision.detector;

import api.client.Preconditions;

/** Creates a detector for the provided options. */
public abstract class DetectorFactory {
    public static Detector create(BaseDetector options) {
        Preconditions.requireNonNullWithObject(options, "options cannot be null");
        return (Detector) com.google.mlkit.vision.common.internal.OooO00o_2.OooO0O0().OooO00o(options);
    }
}
