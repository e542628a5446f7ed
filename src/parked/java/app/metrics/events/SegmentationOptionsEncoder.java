/*
 * Encodes a segmentation options event as five flags, each read through an is-getter and paired
 * with a descriptor built in the static block. Tags run from 1 to 5 in declaration order, and
 * encode adds the fields in that same order. The descriptors are set before INSTANCE is created,
 * because Java runs static initializers in textual order and INSTANCE is declared last.
 */
package app.metrics.events;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import java.io.IOException;

/** A {@link ObjectEncoder} for {@link SegmentationOptionsEvent}. */
public final class SegmentationOptionsEncoder implements ObjectEncoder<SegmentationOptionsEvent> {
  public static final FieldDescriptor isForegroundConfidenceMaskEnabled;
  public static final FieldDescriptor isForegroundBitmapEnabled;
  public static final FieldDescriptor isMultipleSubjectsEnabled;
  public static final FieldDescriptor isSubjectConfidenceMaskEnabled;
  public static final FieldDescriptor isSubjectBitmapEnabled;

  static {
    // The foreground settings take tags 1 and 2, the multiple-subjects switch takes tag 3, and the
    // per-subject settings take tags 4 and 5.
    FieldDescriptor.Builder builder = FieldDescriptor.builder("isForegroundConfidenceMaskEnabled");
    FieldDescriptorBuilder property = new FieldDescriptorBuilder();
    property.tag(1);
    isForegroundConfidenceMaskEnabled = builder.withProperty(property.build()).build();
    builder = FieldDescriptor.builder("isForegroundBitmapEnabled");
    property = new FieldDescriptorBuilder();
    property.tag(2);
    isForegroundBitmapEnabled = builder.withProperty(property.build()).build();
    builder = FieldDescriptor.builder("isMultipleSubjectsEnabled");
    property = new FieldDescriptorBuilder();
    property.tag(3);
    isMultipleSubjectsEnabled = builder.withProperty(property.build()).build();
    builder = FieldDescriptor.builder("isSubjectConfidenceMaskEnabled");
    property = new FieldDescriptorBuilder();
    property.tag(4);
    isSubjectConfidenceMaskEnabled = builder.withProperty(property.build()).build();
    builder = FieldDescriptor.builder("isSubjectBitmapEnabled");
    property = new FieldDescriptorBuilder();
    property.tag(5);
    isSubjectBitmapEnabled = builder.withProperty(property.build()).build();
  }

  @Override
  public void encode(SegmentationOptionsEvent value, ObjectEncoderContext encoderContext)
      throws IOException {
    // Any of these calls can throw IOException from the context, which encode passes on unchanged.
    // A failure partway through leaves the fields from the earlier calls already added.
    encoderContext.add(
        isForegroundConfidenceMaskEnabled, value.isForegroundConfidenceMaskEnabled());
    encoderContext.add(isForegroundBitmapEnabled, value.isForegroundBitmapEnabled());
    encoderContext.add(isMultipleSubjectsEnabled, value.isMultipleSubjectsEnabled());
    encoderContext.add(isSubjectConfidenceMaskEnabled, value.isSubjectConfidenceMaskEnabled());
    encoderContext.add(isSubjectBitmapEnabled, value.isSubjectBitmapEnabled());
  }

  public static final SegmentationOptionsEncoder INSTANCE = new SegmentationOptionsEncoder();
}
