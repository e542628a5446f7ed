/*
 * Chained builder collecting a descriptor, tag and encoding strategy for FieldEncoding, whose
 * constructor reads them through the static getters.
 */
package app.metrics.events;

public final class FieldEncodingBuilder {
  public FieldDescriptor descriptor;
  public Integer tag;
  public EncodingStrategy encoding;

  public static FieldDescriptor getDescriptor(FieldEncodingBuilder fieldEncodingBuilder) {
    return fieldEncodingBuilder.descriptor;
  }

  public static EncodingStrategy getEncoding(FieldEncodingBuilder fieldEncodingBuilder) {
    return fieldEncodingBuilder.encoding;
  }

  public static Integer getTag(FieldEncodingBuilder fieldEncodingBuilder) {
    return fieldEncodingBuilder.tag;
  }

  public final FieldEncodingBuilder setTag(Integer newFieldDescriptor) {
    // Clears the sign bit so the stored tag is never negative: -1 becomes 2147483647. A null
    // argument throws NullPointerException on unboxing.
    this.tag = newFieldDescriptor.intValue() & 0x7FFFFFFF;
    return this;
  }

  public final FieldEncodingBuilder setEncoding(EncodingStrategy encodingStrategy) {
    this.encoding = encodingStrategy;
    return this;
  }

  public final FieldEncodingBuilder setDescriptor(FieldDescriptor fieldDescriptor) {
    this.descriptor = fieldDescriptor;
    return this;
  }

  public final FieldEncoding build() {
    // Values never set stay null in the built FieldEncoding.
    return new FieldEncoding(this, null);
  }
}
