/*
 * Defines three descriptors for a model download event: modelType (tag 1), isDownloaded (tag 2)
 * and modelName (tag 3). It also exposes a single shared encoder as INSTANCE. Each descriptor is
 * built once in the static block from its name plus a tag property, and the tags follow
 * declaration order.
 */
package app.metrics.events;

import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

public final class ModelDownloadEventSchema implements ObjectEncoder {
  public static final ModelDownloadEventSchema INSTANCE = new ModelDownloadEventSchema();
  public static final FieldDescriptor modelType;
  public static final FieldDescriptor isDownloaded;
  public static final FieldDescriptor modelName;
  @Override
  public void encode(Object raw, Object rawEncoderContext) {
    android.support.v4.media.OooO00o_2.OooO00o(raw);
    ObjectEncoderContext encoderContext = (ObjectEncoderContext) rawEncoderContext;
    throw null;
  }
  static {
    // The same builder pattern is repeated for each field: a named builder, a fresh
    // FieldDescriptorBuilder with its tag set, then withProperty and build.
    FieldDescriptor.Builder modelTypeBuilder = FieldDescriptor.of("modelType");
    FieldDescriptorBuilder fieldDescriptorBuilder1 = new FieldDescriptorBuilder();
    fieldDescriptorBuilder1.tag(1);
    modelType = modelTypeBuilder.withProperty(fieldDescriptorBuilder1.build()).build();

    FieldDescriptor.Builder isDownloadedBuilder = FieldDescriptor.of("isDownloaded");
    FieldDescriptorBuilder fieldDescriptorBuilder2 = new FieldDescriptorBuilder();
    fieldDescriptorBuilder2.tag(2);
    isDownloaded = isDownloadedBuilder.withProperty(fieldDescriptorBuilder2.build()).build();

    FieldDescriptor.Builder modelNameBuilder = FieldDescriptor.of("modelName");
    FieldDescriptorBuilder fieldDescriptorBuilder3 = new FieldDescriptorBuilder();
    fieldDescriptorBuilder3.tag(3);
    modelName = modelNameBuilder.withProperty(fieldDescriptorBuilder3.build()).build();
  }
}
