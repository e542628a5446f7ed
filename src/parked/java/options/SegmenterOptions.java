/*
 * Holds detector options built through a Builder that starts every build with a confidence
 * threshold of 0.5. The Builder's setConfidenceThreshold returns this Builder type, so calls chain
 * down to build.
 */
package options;

import vision.detector.BaseDetector;

public class SegmenterOptions extends BaseDetector {

  /**
   * Built once when the class loads, with only the default 0.5 threshold set.
   */
  public static final SegmenterOptions DEFAULT = new Builder().build();



  public SegmenterOptions(Builder builder, BaseOptions baseOptions) {
    super(builder);
  }

  /** Builder for {@link SegmenterOptions}. */
  public static class Builder extends BaseDetector.Builder {


    public Builder() {
      super();
      setConfidenceThreshold(0.5f);

    }

    /**
     * set confidence threshold in baseDetector
     */
    public Builder setConfidenceThreshold(float confidenceThreshold) {
      return (Builder) super.setConfidenceThreshold(confidenceThreshold);
    }

    /**
     * Builds a {@link SegmenterOptions} instance.
     */
    public SegmenterOptions build() {
      return new SegmenterOptions(this, null);
    }

  }
}
