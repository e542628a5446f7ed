/*
 * Immutable snapshot of a builder's descriptor, tag and encoding; later setter calls on the
 * builder do not change an instance already built.
 */
package app.metrics.events;

public final class FieldEncoding {
  public final FieldDescriptor descriptor;
  public final Integer tag;
  public final EncodingStrategy encoding;

  public FieldEncoding(FieldEncodingBuilder builder, ItemType itemType) {
    this.descriptor = FieldEncodingBuilder.getDescriptor(builder);
    this.tag = FieldEncodingBuilder.getTag(builder);
    this.encoding = FieldEncodingBuilder.getEncoding(builder);
  }

  public final FieldDescriptor getDescriptor() {
    return this.descriptor;
  }

  public final EncodingStrategy getEncoding() {
    return this.encoding;
  }

  public final Integer getTag() {
    return this.tag;
  }
}
