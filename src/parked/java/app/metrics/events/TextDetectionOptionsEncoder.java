/*
 * Defines descriptors for errorCode (tag 1) and textDetectionOptions (tag 2) plus a shared
 * INSTANCE. The descriptors are public so other code can refer to them, but encode itself adds
 * neither of them to the context.
 */
package app.metrics.events;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

/** A {@link ObjectEncoder} for the error code and text detection options fields. */
public final class TextDetectionOptionsEncoder implements ObjectEncoder<Object> {

  public static final FieldDescriptor errorCode;
  public static final FieldDescriptor textDetectionOptions;

  static {
    FieldDescriptor.Builder builder = FieldDescriptor.builder("errorCode");
    FieldDescriptorBuilder property = new FieldDescriptorBuilder();
    property.tag(1);
    errorCode = builder.withProperty(property.build()).build();
    // The variables are reused for the second field, but property gets a new builder so tag 2 is
    // not set on the builder that already produced tag 1.
    builder = FieldDescriptor.builder("textDetectionOptions");
    property = new FieldDescriptorBuilder();
    property.tag(2);
    textDetectionOptions = builder.withProperty(property.build()).build();
  }

  @Override
  public void encode(Object value, ObjectEncoderContext encoderContext) {
    android.support.v4.media.OooO00o_2.OooO00o(value);
    // Encoding is not supported for this event type.
    throw null;
  }

  public static final TextDetectionOptionsEncoder INSTANCE = new TextDetectionOptionsEncoder();
}
