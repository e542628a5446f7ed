/*
 * Declares a single descriptor, detectionType with tag 1, and exposes a shared INSTANCE. Its
 * encode method accepts any Object and hands it to OooO00o, and never writes the descriptor to the
 * context.
 */
package app.metrics.events;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

/** A {@link ObjectEncoder} for detection type. */
public final class DetectionTypeEncoder implements ObjectEncoder<Object> {
  public static final FieldDescriptor detectionType;

  static {
    // Built with the same pattern as the other encoders in this package: the field name, a fresh
    // property builder, and a tag.
    FieldDescriptor.Builder builder = FieldDescriptor.builder("detectionType");
    FieldDescriptorBuilder property = new FieldDescriptorBuilder();
    property.tag(1);
    detectionType = builder.withProperty(property.build()).build();
  }

  @Override
  public void encode(Object value, ObjectEncoderContext encoderContext) {
    android.support.v4.media.OooO00o_2.OooO00o(value);
    // Encoding is not supported for this event type.
    throw null;
  }

  public static final DetectionTypeEncoder INSTANCE = new DetectionTypeEncoder();
}
