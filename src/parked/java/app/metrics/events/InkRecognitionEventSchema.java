/*
 * Defines eleven field descriptors for an ink recognition event and a single shared encoder
 * instance. The static initializer builds every descriptor the same way: a name, plus a property
 * carrying a numeric tag from 1 to 11. The tags follow the order the fields are declared. The
 * descriptors are public constants, so encoding code can use them as keys when it adds values to
 * an ObjectEncoderContext. Other code reaches the encoder through INSTANCE rather than
 * constructing new ones.
 */
package app.metrics.events;

import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

public final class InkRecognitionEventSchema implements ObjectEncoder {
  /**
   * Static initializers run in textual order, so this instance is created before the static block
   * assigns the descriptors. All descriptor fields are still null while the constructor runs, so a
   * constructor must never read them.
   */
  public static final InkRecognitionEventSchema INSTANCE = new InkRecognitionEventSchema();
  /**
   * Each descriptor below is assigned exactly once in the static block. The Nth declared field
   * gets tag N, from screenName at 1 to cleanUpStrokeSize at 11.
   */
  public static final FieldDescriptor screenName;
  public static final FieldDescriptor sessionId;
  public static final FieldDescriptor timestampMs;
  public static final FieldDescriptor options;
  public static final FieldDescriptor elementName;
  public static final FieldDescriptor isAutoCaptureMode;
  public static final FieldDescriptor pageIndex;
  public static final FieldDescriptor appliedToAllPages;
  public static final FieldDescriptor errorCode;
  public static final FieldDescriptor callerAppId;
  public static final FieldDescriptor cleanUpStrokeSize;
  @Override
  public void encode(Object raw, Object rawEncoderContext) {
    android.support.v4.media.OooO00o_2.OooO00o(raw);
    ObjectEncoderContext encoderContext = (ObjectEncoderContext) rawEncoderContext;
    throw null;
  }
  static {
    // Every entry follows the same three steps: start a builder from the field name, set the tag
    // on a fresh FieldDescriptorBuilder and attach it as a property, then build the final
    // descriptor. Each field uses its own FieldDescriptorBuilder instance, so no builder is shared
    // between entries.
    FieldDescriptor.Builder screenNameBuilder = FieldDescriptor.of("screenName");
    FieldDescriptorBuilder fieldDescriptorBuilder1 = new FieldDescriptorBuilder();
    fieldDescriptorBuilder1.tag(1);
    screenName = screenNameBuilder.withProperty(fieldDescriptorBuilder1.build()).build();

    FieldDescriptor.Builder sessionIdBuilder = FieldDescriptor.of("sessionId");
    FieldDescriptorBuilder fieldDescriptorBuilder2 = new FieldDescriptorBuilder();
    fieldDescriptorBuilder2.tag(2);
    sessionId = sessionIdBuilder.withProperty(fieldDescriptorBuilder2.build()).build();

    FieldDescriptor.Builder timestampMsBuilder = FieldDescriptor.of("timestampMs");
    FieldDescriptorBuilder fieldDescriptorBuilder3 = new FieldDescriptorBuilder();
    fieldDescriptorBuilder3.tag(3);
    timestampMs = timestampMsBuilder.withProperty(fieldDescriptorBuilder3.build()).build();

    FieldDescriptor.Builder optionsBuilder = FieldDescriptor.of("options");
    FieldDescriptorBuilder fieldDescriptorBuilder4 = new FieldDescriptorBuilder();
    fieldDescriptorBuilder4.tag(4);
    options = optionsBuilder.withProperty(fieldDescriptorBuilder4.build()).build();

    FieldDescriptor.Builder elementNameBuilder = FieldDescriptor.of("elementName");
    FieldDescriptorBuilder fieldDescriptorBuilder5 = new FieldDescriptorBuilder();
    fieldDescriptorBuilder5.tag(5);
    elementName = elementNameBuilder.withProperty(fieldDescriptorBuilder5.build()).build();

    FieldDescriptor.Builder isAutoCaptureModeBuilder = FieldDescriptor.of("isAutoCaptureMode");
    FieldDescriptorBuilder fieldDescriptorBuilder6 = new FieldDescriptorBuilder();
    fieldDescriptorBuilder6.tag(6);
    isAutoCaptureMode = isAutoCaptureModeBuilder.withProperty(fieldDescriptorBuilder6.build()).build();

    FieldDescriptor.Builder pageIndexBuilder = FieldDescriptor.of("pageIndex");
    FieldDescriptorBuilder fieldDescriptorBuilder7 = new FieldDescriptorBuilder();
    fieldDescriptorBuilder7.tag(7);
    pageIndex = pageIndexBuilder.withProperty(fieldDescriptorBuilder7.build()).build();

    FieldDescriptor.Builder appliedToAllPagesBuilder = FieldDescriptor.of("appliedToAllPages");
    FieldDescriptorBuilder fieldDescriptorBuilder8 = new FieldDescriptorBuilder();
    fieldDescriptorBuilder8.tag(8);
    appliedToAllPages = appliedToAllPagesBuilder.withProperty(fieldDescriptorBuilder8.build()).build();

    FieldDescriptor.Builder errorCodeBuilder = FieldDescriptor.of("errorCode");
    FieldDescriptorBuilder fieldDescriptorBuilder9 = new FieldDescriptorBuilder();
    fieldDescriptorBuilder9.tag(9);
    errorCode = errorCodeBuilder.withProperty(fieldDescriptorBuilder9.build()).build();

    FieldDescriptor.Builder callerAppIdBuilder = FieldDescriptor.of("callerAppId");
    FieldDescriptorBuilder fieldDescriptorBuilder10 = new FieldDescriptorBuilder();
    fieldDescriptorBuilder10.tag(10);
    callerAppId = callerAppIdBuilder.withProperty(fieldDescriptorBuilder10.build()).build();

    // Tag 11 is the highest in this class, and no two descriptors here share a tag.
    FieldDescriptor.Builder cleanUpStrokeSizeBuilder = FieldDescriptor.of("cleanUpStrokeSize");
    FieldDescriptorBuilder fieldDescriptorBuilder11 = new FieldDescriptorBuilder();
    fieldDescriptorBuilder11.tag(11);
    cleanUpStrokeSize = cleanUpStrokeSizeBuilder.withProperty(fieldDescriptorBuilder11.build()).build();
  }
}
