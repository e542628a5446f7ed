/*
 * Sets up three descriptors, language, durationMs and errorCode, tagged 1 to 3 in that order, plus
 * a shared INSTANCE. Its encode method writes none of them: the value goes to OooO00o and the
 * method ends by throwing.
 */
package app.metrics.events;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

/** A {@link ObjectEncoder} for the language, duration and error code fields. */
public final class DurationErrorEncoder implements ObjectEncoder<Object> {

  public static final FieldDescriptor language;

  public static final FieldDescriptor durationMs;

  public static final FieldDescriptor errorCode;

  static {
    FieldDescriptor.Builder builder = FieldDescriptor.builder("language");
    FieldDescriptorBuilder property = new FieldDescriptorBuilder();
    property.tag(1);
    language = builder.withProperty(property.build()).build();
    // Tag 2 sits between language and errorCode. Keeping one tag per name within this class keeps
    // the three fields distinct from each other.
    builder = FieldDescriptor.builder("durationMs");
    property = new FieldDescriptorBuilder();
    property.tag(2);
    durationMs = builder.withProperty(property.build()).build();
    builder = FieldDescriptor.builder("errorCode");
    property = new FieldDescriptorBuilder();
    property.tag(3);
    errorCode = builder.withProperty(property.build()).build();
  }

  @Override
  public void encode(Object value, ObjectEncoderContext encoderContext) {
    android.support.v4.media.OooO00o_2.OooO00o(value);
    // Encoding is not supported for this event type.
    throw null;
  }

  public static final DurationErrorEncoder INSTANCE = new DurationErrorEncoder();
}
