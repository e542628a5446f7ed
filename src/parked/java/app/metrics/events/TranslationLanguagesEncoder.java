/*
 * Builds descriptors for a source language (tag 1) and a target language (tag 2) and offers a
 * shared INSTANCE. encode writes neither of them and only passes its argument to OooO00o.
 */
package app.metrics.events;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

/** A {@link ObjectEncoder} for the source and target language fields. */
public final class TranslationLanguagesEncoder implements ObjectEncoder<Object> {
  public static final FieldDescriptor sourceLanguage;
  public static final FieldDescriptor targetLanguage;

  static {
    FieldDescriptor.Builder builder = FieldDescriptor.builder("sourceLanguage");
    FieldDescriptorBuilder property = new FieldDescriptorBuilder();
    property.tag(1);
    sourceLanguage = builder.withProperty(property.build()).build();
    // The target language reuses the builder and property variables with new objects, so its
    // descriptor carries tag 2 alone and sourceLanguage keeps tag 1.
    builder = FieldDescriptor.builder("targetLanguage");
    property = new FieldDescriptorBuilder();
    property.tag(2);
    targetLanguage = builder.withProperty(property.build()).build();
  }

  @Override
  public void encode(Object value, ObjectEncoderContext encoderContext) {
    android.support.v4.media.OooO00o_2.OooO00o(value);
    // Encoding is not supported for this event type.
    throw null;
  }

  public static final TranslationLanguagesEncoder INSTANCE = new TranslationLanguagesEncoder();
}
