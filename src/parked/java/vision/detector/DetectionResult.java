/*
 * Holds one immutable result: a text, its confidence, an index and a mid. Equality and hashing use
 * all four fields.
 */
package vision.detector;

import api.client.ObjectUtils;

import util.StringUtils;
import util.ToStringHelper;
import util.ToStringHelperFactory;

/**
 * A detection result made of a text, its confidence, an index and a mid.
 */
public class DetectionResult {
    public final String text;
    public final float confidence;
    public final int index;
    public final String mid;

    public DetectionResult(String text, float confidence, int index, String mid) {
        // Normalization happens once, at construction, so equals and hashCode compare normalized
        // text.
        this.text = StringUtils.normalize(text);
        this.confidence = confidence;
        this.index = index;
        this.mid = mid;
    }

    /** The confidence that this result is the correct one. */
    public float getConfidence() {
        return confidence;
    }

    /** The index of this result. */
    public int getIndex() {
        return index;
    }

    /** The text/label of this result. */
    public String getText() {
        return text;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DetectionResult)) {
            return false;
        }
        DetectionResult result = (DetectionResult) obj;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f. The boxed
        // Float in hashCode follows the same rule, so equal objects hash alike.
        return ObjectUtils.objectsEqual(text, result.getText())
                && Float.compare(confidence, result.getConfidence()) == 0
                && index == result.getIndex()
                && ObjectUtils.objectsEqual(mid, result.mid);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashObjects(text, confidence, index, mid);
    }

    @Override
    public String toString() {
        ToStringHelper toStringHelper = ToStringHelperFactory.of(this);
        toStringHelper.add("text", text);
        toStringHelper.add("confidence", confidence);
        toStringHelper.add("index", index);
        toStringHelper.add("mid", mid);
        return toStringHelper.toString();
    }
}
