/*
 * Encodes a Pair2 as a two-field record: the pair's key becomes errorCode (tag 1) and its value
 * becomes subjectSegmenterOptions (tag 2). Both descriptors are built in the static block, and
 * callers share the single INSTANCE.
 */
package app.metrics.events;

import java.io.IOException;
import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

public final class SubjectSegmenterEventSchema implements ObjectEncoder {
  public static final SubjectSegmenterEventSchema INSTANCE = new SubjectSegmenterEventSchema();
  public static final FieldDescriptor errorCode;
  public static final FieldDescriptor subjectSegmenterOptions;

  @Override
  public void encode(Object raw, Object rawEncoderContext)
      throws IOException {
    // A raw object that is not a Pair2 fails this cast with a ClassCastException. A null raw
    // passes the cast but then throws a NullPointerException at getKey.
    Pair2 value = (Pair2) raw;
    ObjectEncoderContext encoderContext = (ObjectEncoderContext) rawEncoderContext;

    // Fields are added in tag order, key first. Any IOException from add propagates to the caller
    // unchanged.
    encoderContext.add(errorCode, value.getKey());
    encoderContext.add(subjectSegmenterOptions, value.getValue());
  }

  static {
    FieldDescriptor.Builder errorCodeBuilder = FieldDescriptor.of("errorCode");
    FieldDescriptorBuilder fieldDescriptorBuilder1 = new FieldDescriptorBuilder();
    fieldDescriptorBuilder1.tag(1);
    errorCode = errorCodeBuilder.withProperty(fieldDescriptorBuilder1.build()).build();

    FieldDescriptor.Builder subjectSegmenterOptionsBuilder =
        FieldDescriptor.of("subjectSegmenterOptions");
    FieldDescriptorBuilder fieldDescriptorBuilder2 = new FieldDescriptorBuilder();
    fieldDescriptorBuilder2.tag(2);
    subjectSegmenterOptions =
        subjectSegmenterOptionsBuilder.withProperty(fieldDescriptorBuilder2.build()).build();
  }
}
