/*
 * Prepares descriptors for numSamples, errorCode and metricResults with tags 1, 2 and 3, plus a
 * shared INSTANCE. encode accepts any Object, hands it to OooO00o and adds no field to the
 * context.
 */
package app.metrics.events;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

/**
 * Typed on Object, so any value may be passed to encode and nothing ties it to one event class.
 * The class keeps no instance state, so the single INSTANCE can be shared.
 */
public final class SampleMetricsEncoder implements ObjectEncoder<Object> {

  public static final FieldDescriptor numSamples;

  public static final FieldDescriptor errorCode;

  public static final FieldDescriptor metricResults;

  static {
    FieldDescriptor.Builder builder = FieldDescriptor.builder("numSamples");
    FieldDescriptorBuilder property = new FieldDescriptorBuilder();
    property.tag(1);
    numSamples = builder.withProperty(property.build()).build();
    builder = FieldDescriptor.builder("errorCode");
    property = new FieldDescriptorBuilder();
    property.tag(2);
    errorCode = builder.withProperty(property.build()).build();
    builder = FieldDescriptor.builder("metricResults");
    property = new FieldDescriptorBuilder();
    property.tag(3);
    metricResults = builder.withProperty(property.build()).build();
  }

  @Override
  public void encode(Object value, ObjectEncoderContext encoderContext) {
    android.support.v4.media.OooO00o_2.OooO00o(value);
    // Encoding is not supported for this event type.
    throw null;
  }

  public static final SampleMetricsEncoder INSTANCE = new SampleMetricsEncoder();
}
