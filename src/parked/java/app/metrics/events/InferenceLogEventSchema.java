/*
 * Defines five descriptors for an inference log event: a nested common event, options, model
 * initialization time, a confidence threshold and image info. The static block builds them with
 * tags 1 to 5 in declaration order, and callers share one encoder through INSTANCE.
 */
package app.metrics.events;

import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

public final class InferenceLogEventSchema implements ObjectEncoder {
  public static final InferenceLogEventSchema INSTANCE = new InferenceLogEventSchema();
  /**
   * Tag 1 is reserved for inferenceCommonLogEvent. The later fields take tags 2 to 5 in the order
   * they are declared.
   */
  public static final FieldDescriptor inferenceCommonLogEvent;
  public static final FieldDescriptor options;
  public static final FieldDescriptor modelInitializationMs;
  public static final FieldDescriptor confidenceThreshold;
  public static final FieldDescriptor imageInfo;
  @Override
  public void encode(Object raw, Object rawEncoderContext) {
    android.support.v4.media.OooO00o_2.OooO00o(raw);
    ObjectEncoderContext encoderContext = (ObjectEncoderContext) rawEncoderContext;
    throw null;
  }
  static {
    // Each descriptor is built the same way: a builder from the name, a tag set on its own
    // FieldDescriptorBuilder and attached with withProperty, then build. No two descriptors in
    // this class share a tag.
    FieldDescriptor.Builder inferenceCommonLogEventBuilder = FieldDescriptor.of("inferenceCommonLogEvent");
    FieldDescriptorBuilder fieldDescriptorBuilder1 = new FieldDescriptorBuilder();
    fieldDescriptorBuilder1.tag(1);
    inferenceCommonLogEvent = inferenceCommonLogEventBuilder.withProperty(fieldDescriptorBuilder1.build()).build();

    FieldDescriptor.Builder optionsBuilder = FieldDescriptor.of("options");
    FieldDescriptorBuilder fieldDescriptorBuilder2 = new FieldDescriptorBuilder();
    fieldDescriptorBuilder2.tag(2);
    options = optionsBuilder.withProperty(fieldDescriptorBuilder2.build()).build();

    FieldDescriptor.Builder modelInitializationMsBuilder = FieldDescriptor.of("modelInitializationMs");
    FieldDescriptorBuilder fieldDescriptorBuilder3 = new FieldDescriptorBuilder();
    fieldDescriptorBuilder3.tag(3);
    modelInitializationMs = modelInitializationMsBuilder.withProperty(fieldDescriptorBuilder3.build()).build();

    FieldDescriptor.Builder confidenceThresholdBuilder = FieldDescriptor.of("confidenceThreshold");
    FieldDescriptorBuilder fieldDescriptorBuilder4 = new FieldDescriptorBuilder();
    fieldDescriptorBuilder4.tag(4);
    confidenceThreshold = confidenceThresholdBuilder.withProperty(fieldDescriptorBuilder4.build()).build();

    FieldDescriptor.Builder imageInfoBuilder = FieldDescriptor.of("imageInfo");
    FieldDescriptorBuilder fieldDescriptorBuilder5 = new FieldDescriptorBuilder();
    fieldDescriptorBuilder5.tag(5);
    imageInfo = imageInfoBuilder.withProperty(fieldDescriptorBuilder5.build()).build();
  }
}
