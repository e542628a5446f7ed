/*
 * Defines two field descriptors, errorCode with tag 1 and durationMs with tag 2, and a shared
 * encoder singleton exposed as INSTANCE. Encoding code can use the descriptors as keys into an
 * ObjectEncoderContext.
 */
package app.metrics.events;

import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

public final class ErrorEventSchema implements ObjectEncoder {
  public static final ErrorEventSchema INSTANCE = new ErrorEventSchema();
  public static final FieldDescriptor errorCode;
  public static final FieldDescriptor durationMs;
  @Override
  public void encode(Object raw, Object rawEncoderContext) {
    android.support.v4.media.OooO00o_2.OooO00o(raw);
    ObjectEncoderContext encoderContext = (ObjectEncoderContext) rawEncoderContext;
    throw null;
  }
  static {
    // Tags are scoped to this class. errorCode is tag 1 here, while the same name has tag 9 in the
    // ink recognition schema and tag 2 in the error options schema.
    FieldDescriptor.Builder errorCodeBuilder = FieldDescriptor.of("errorCode");
    FieldDescriptorBuilder fieldDescriptorBuilder1 = new FieldDescriptorBuilder();
    fieldDescriptorBuilder1.tag(1);
    errorCode = errorCodeBuilder.withProperty(fieldDescriptorBuilder1.build()).build();

    FieldDescriptor.Builder durationMsBuilder = FieldDescriptor.of("durationMs");
    FieldDescriptorBuilder fieldDescriptorBuilder2 = new FieldDescriptorBuilder();
    fieldDescriptorBuilder2.tag(2);
    durationMs = durationMsBuilder.withProperty(fieldDescriptorBuilder2.build()).build();
  }
}
