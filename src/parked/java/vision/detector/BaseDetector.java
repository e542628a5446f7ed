/*
 * Holds the options a subclass is built from: a confidence threshold and an executor. Both are
 * copied from a Builder through its static getters when the object is constructed. equals and
 * hashCode cover both values and the concrete class.
 */
package vision.detector;

import java.util.concurrent.Executor;

import api.client.ObjectUtils;
import api.client.Preconditions;

/**
 * Detector options holding a confidence threshold and an executor.
 */
public abstract class BaseDetector implements com.google.mlkit.vision.common.internal.OooO00o_2.OooO0O0_2 {
    public final float confidenceThreshold;
    public final Executor executor;

    public BaseDetector(Builder builder) {
        this.confidenceThreshold = Builder.getConfidenceThreshold(builder);
        this.executor = Builder.getExecutor(builder);
    }

    /** Returns the detection confidence threshold. */
    public float getConfidenceThreshold() {
        return this.confidenceThreshold;
    }

    /** Returns the Executor to run detection tasks. */
    public Executor getExecutor() {
        return this.executor;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof BaseDetector)) {
            return false;
        }
        BaseDetector baseDetector = (BaseDetector) obj;
        // Subclasses with identical values are never equal, because the runtime classes must
        // match; hashCode includes getClass to stay consistent.
        return getClass().equals(baseDetector.getClass())
                && Float.compare(this.confidenceThreshold, baseDetector.confidenceThreshold) == 0
                && ObjectUtils.objectsEqual(baseDetector.executor, this.executor);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashObjects(getClass(), Float.valueOf(this.confidenceThreshold), this.executor);
    }

    /** Abstract builder class. */
    public abstract static class Builder {

        /**
         * Stays -1.0f unless set, a value the setter itself would reject; executor stays null
         * unless assigned.
         */
        public float confidenceThreshold = -1.0f;
        public Executor executor;

        public Builder setConfidenceThreshold(float threshold) {
            // Float.compare ranks NaN above 1.0f, so NaN fails this check, and both ends 0.0f and
            // 1.0f pass.
            Preconditions.checkArgumentWithObject(
                    Float.compare(threshold, 0.0f) >= 0 && Float.compare(threshold, 1.0f) <= 0,
                    "Confidence Threshold should be in range [0.0f, 1.0f].");
            this.confidenceThreshold = threshold;
            return this;
        }

        public static float getConfidenceThreshold(Builder builder) {
            return builder.confidenceThreshold;
        }

        public static Executor getExecutor(Builder builder) {
            return builder.executor;
        }
    }
}
