/*
 * Holds six mutable progress values for one seek bar state and compares them by value, so two
 * states with the same numbers and flag count as equal.
 */
package cast.seekbar;

import api.client.ObjectUtils;

public final class ProgressState {

    public int progress;
    public int max;
    public int min;
    public int stepCount;
    public int duration;
    public boolean enabled;

    @Override
    public final boolean equals(Object obj) {
        // The instanceof check below also returns false for null, so equals never throws.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ProgressState)) {
            return false;
        }
        ProgressState otherState = (ProgressState) obj;
        return progress == otherState.progress &&
                max == otherState.max &&
                min == otherState.min &&
                stepCount == otherState.stepCount &&
                duration == otherState.duration &&
                enabled == otherState.enabled;
    }

    @Override
    public final int hashCode() {
        // Hashes exactly the six fields that equals compares, so states that are equal always get
        // equal hash codes.
        return ObjectUtils.hashObjects(progress, max, min, stepCount, duration, enabled);
    }
}
