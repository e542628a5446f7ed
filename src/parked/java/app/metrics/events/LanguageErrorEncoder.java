/*
 * Holds descriptors for language (tag 1) and errorCode (tag 2) plus a shared INSTANCE; encode
 * passes its argument to OooO00o and writes nothing to the context.
 */
package app.metrics.events;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

/** A {@link ObjectEncoder} for the language and error code fields. */
public final class LanguageErrorEncoder implements ObjectEncoder<Object> {

  public static final FieldDescriptor language;

  /**
   * Here errorCode has tag 2, while TextDetectionOptionsEncoder gives its own errorCode tag 1.
   * Each descriptor is separate, so tags only need to be unique within one encoder.
   */
  public static final FieldDescriptor errorCode;

  static {
    FieldDescriptor.Builder builder = FieldDescriptor.builder("language");
    FieldDescriptorBuilder property = new FieldDescriptorBuilder();
    property.tag(1);
    language = builder.withProperty(property.build()).build();
    builder = FieldDescriptor.builder("errorCode");
    property = new FieldDescriptorBuilder();
    property.tag(2);
    errorCode = builder.withProperty(property.build()).build();
  }

  @Override
  public void encode(Object value, ObjectEncoderContext encoderContext) {
    android.support.v4.media.OooO00o_2.OooO00o(value);
    // Encoding is not supported for this event type.
    throw null;
  }

  public static final LanguageErrorEncoder INSTANCE = new LanguageErrorEncoder();
}
