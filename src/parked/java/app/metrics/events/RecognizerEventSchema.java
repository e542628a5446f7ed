/*
 * Defines three field descriptors for a recognizer event: options (tag 1), eventType (tag 2) and
 * errorCode (tag 3). It also exposes one shared encoder as INSTANCE. The static block builds each
 * descriptor from its name plus a tag property, and the tags follow declaration order.
 */
package app.metrics.events;

import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

public final class RecognizerEventSchema implements ObjectEncoder {
  /**
   * Constructed before the static block runs, so the descriptors are still null during
   * construction.
   */
  public static final RecognizerEventSchema INSTANCE = new RecognizerEventSchema();
  public static final FieldDescriptor options;
  public static final FieldDescriptor eventType;
  public static final FieldDescriptor errorCode;
  @Override
  public void encode(Object raw, Object rawEncoderContext) {
    android.support.v4.media.OooO00o_2.OooO00o(raw);
    ObjectEncoderContext encoderContext = (ObjectEncoderContext) rawEncoderContext;
    throw null;
  }
  static {
    // Each field gets a separate FieldDescriptorBuilder whose tag is set before build. The built
    // property is attached to the named builder, which then yields the final descriptor.
    FieldDescriptor.Builder optionsBuilder = FieldDescriptor.of("options");
    FieldDescriptorBuilder fieldDescriptorBuilder1 = new FieldDescriptorBuilder();
    fieldDescriptorBuilder1.tag(1);
    options = optionsBuilder.withProperty(fieldDescriptorBuilder1.build()).build();

    FieldDescriptor.Builder eventTypeBuilder = FieldDescriptor.of("eventType");
    FieldDescriptorBuilder fieldDescriptorBuilder2 = new FieldDescriptorBuilder();
    fieldDescriptorBuilder2.tag(2);
    eventType = eventTypeBuilder.withProperty(fieldDescriptorBuilder2.build()).build();

    FieldDescriptor.Builder errorCodeBuilder = FieldDescriptor.of("errorCode");
    FieldDescriptorBuilder fieldDescriptorBuilder3 = new FieldDescriptorBuilder();
    fieldDescriptorBuilder3.tag(3);
    errorCode = errorCodeBuilder.withProperty(fieldDescriptorBuilder3.build()).build();
  }
}
