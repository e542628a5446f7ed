/*
 * Declares descriptors for language (tag 1) and inferenceCommonLogEvent (tag 2) with a shared
 * INSTANCE. encode passes the value to OooO00o and adds neither field to the context.
 */
package app.metrics.events;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

/** A {@link ObjectEncoder} for the language and inference log fields. */
public final class InferenceLogEncoder implements ObjectEncoder<Object> {

  public static final FieldDescriptor language;

  /**
   * Declared without an initializer; the static block assigns it, as Java requires for a static
   * final field before the class finishes initializing.
   */
  public static final FieldDescriptor inferenceCommonLogEvent;

  static {
    FieldDescriptor.Builder builder = FieldDescriptor.builder("language");
    FieldDescriptorBuilder property = new FieldDescriptorBuilder();
    property.tag(1);
    language = builder.withProperty(property.build()).build();
    builder = FieldDescriptor.builder("inferenceCommonLogEvent");
    property = new FieldDescriptorBuilder();
    property.tag(2);
    inferenceCommonLogEvent = builder.withProperty(property.build()).build();
  }

  @Override
  public void encode(Object value, ObjectEncoderContext encoderContext) {
    android.support.v4.media.OooO00o_2.OooO00o(value);
    // Encoding is not supported for this event type.
    throw null;
  }

  public static final InferenceLogEncoder INSTANCE = new InferenceLogEncoder();
}
