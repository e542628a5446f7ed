/*
 * Defines six descriptors for ink count statistics, covering total, added and removed strokes and
 * points, plus a shared encoder singleton. The static block gives every descriptor a name and a
 * tag from 1 to 6. Unlike the other schemas in this package, the tag order here does not match the
 * order the fields are declared. When encoding, the tag assigned in the static block applies, not
 * the field's position in the class.
 */
package app.metrics.events;

import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

public final class InkStatsEventSchema implements ObjectEncoder {
  public static final InkStatsEventSchema INSTANCE = new InkStatsEventSchema();
  public static final FieldDescriptor totalStrokeCount;
  public static final FieldDescriptor totalPointCount;
  public static final FieldDescriptor addedStrokeCount;
  /**
   * Declared fourth but tagged 5. addedPointCount, declared after it, takes tag 4. Reordering
   * these declarations does not change any tag; only the tag calls in the static block do.
   */
  public static final FieldDescriptor removedStrokeCount;
  public static final FieldDescriptor addedPointCount;
  public static final FieldDescriptor removedPointCount;
  @Override
  public void encode(Object raw, Object rawEncoderContext) {
    android.support.v4.media.OooO00o_2.OooO00o(raw);
    ObjectEncoderContext encoderContext = (ObjectEncoderContext) rawEncoderContext;
    throw null;
  }
  static {
    // Totals take tags 1 and 2, strokes before points.
    FieldDescriptor.Builder totalStrokeCountBuilder = FieldDescriptor.of("totalStrokeCount");
    FieldDescriptorBuilder fieldDescriptorBuilder1 = new FieldDescriptorBuilder();
    fieldDescriptorBuilder1.tag(1);
    totalStrokeCount = totalStrokeCountBuilder.withProperty(fieldDescriptorBuilder1.build()).build();

    FieldDescriptor.Builder totalPointCountBuilder = FieldDescriptor.of("totalPointCount");
    FieldDescriptorBuilder fieldDescriptorBuilder2 = new FieldDescriptorBuilder();
    fieldDescriptorBuilder2.tag(2);
    totalPointCount = totalPointCountBuilder.withProperty(fieldDescriptorBuilder2.build()).build();

    FieldDescriptor.Builder addedStrokeCountBuilder = FieldDescriptor.of("addedStrokeCount");
    FieldDescriptorBuilder fieldDescriptorBuilder3 = new FieldDescriptorBuilder();
    fieldDescriptorBuilder3.tag(3);
    addedStrokeCount = addedStrokeCountBuilder.withProperty(fieldDescriptorBuilder3.build()).build();

    // Tag 4 goes to addedPointCount here, before removedStrokeCount gets tag 5. The static block
    // therefore assigns both added counts (tags 3 and 4) before either removed count (tags 5 and
    // 6).
    FieldDescriptor.Builder addedPointCountBuilder = FieldDescriptor.of("addedPointCount");
    FieldDescriptorBuilder fieldDescriptorBuilder4 = new FieldDescriptorBuilder();
    fieldDescriptorBuilder4.tag(4);
    addedPointCount = addedPointCountBuilder.withProperty(fieldDescriptorBuilder4.build()).build();

    FieldDescriptor.Builder removedStrokeCountBuilder = FieldDescriptor.of("removedStrokeCount");
    FieldDescriptorBuilder fieldDescriptorBuilder5 = new FieldDescriptorBuilder();
    fieldDescriptorBuilder5.tag(5);
    removedStrokeCount = removedStrokeCountBuilder.withProperty(fieldDescriptorBuilder5.build()).build();

    FieldDescriptor.Builder removedPointCountBuilder = FieldDescriptor.of("removedPointCount");
    FieldDescriptorBuilder fieldDescriptorBuilder6 = new FieldDescriptorBuilder();
    fieldDescriptorBuilder6.tag(6);
    removedPointCount = removedPointCountBuilder.withProperty(fieldDescriptorBuilder6.build()).build();
  }
}
