/*
 * Defines two descriptors, options (tag 1) and errorCode (tag 2), and exposes one shared encoder
 * instance. The static block attaches each tag through its own FieldDescriptorBuilder before
 * building the final descriptor.
 */
package app.metrics.events;

import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

public final class ErrorOptionsEventSchema implements ObjectEncoder {
  public static final ErrorOptionsEventSchema INSTANCE = new ErrorOptionsEventSchema();
  public static final FieldDescriptor options;
  public static final FieldDescriptor errorCode;
  @Override
  public void encode(Object raw, Object rawEncoderContext) {
    android.support.v4.media.OooO00o_2.OooO00o(raw);
    ObjectEncoderContext encoderContext = (ObjectEncoderContext) rawEncoderContext;
    throw null;
  }
  static {
    // options takes tag 1 and errorCode tag 2, the reverse of the error event schema, where
    // errorCode is tag 1. Each class numbers its own tags independently.
    FieldDescriptor.Builder optionsBuilder = FieldDescriptor.of("options");
    FieldDescriptorBuilder fieldDescriptorBuilder1 = new FieldDescriptorBuilder();
    fieldDescriptorBuilder1.tag(1);
    options = optionsBuilder.withProperty(fieldDescriptorBuilder1.build()).build();

    FieldDescriptor.Builder errorCodeBuilder = FieldDescriptor.of("errorCode");
    FieldDescriptorBuilder fieldDescriptorBuilder2 = new FieldDescriptorBuilder();
    fieldDescriptorBuilder2.tag(2);
    errorCode = errorCodeBuilder.withProperty(fieldDescriptorBuilder2.build()).build();
  }
}
