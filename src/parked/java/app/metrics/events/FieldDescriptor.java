/*
 * Immutable value holding a field's name, required flag and properties, copied from a builder,
 * with equality and hashing over those values.
 */
package app.metrics.events;

import api.client.ObjectUtils;

public final class FieldDescriptor {
  public final FieldName name;
  public final Boolean required;
  public final FieldOptions attributes;
  public final SegmentationOptionsEvent properties;

  public FieldDescriptor(FieldDescriptorBuilder2 builder, QueryCursor cursor) {
    this.name = FieldDescriptorBuilder2.getName(builder);
    this.required = FieldDescriptorBuilder2.getRequired(builder);
    // attributes is always null, whatever the builder holds.
    this.attributes = null;
    this.properties = FieldDescriptorBuilder2.getProperties(builder);
  }

  public final FieldName getName() {
    return this.name;
  }

  public final SegmentationOptionsEvent getProperties() {
    return this.properties;
  }

  public final Boolean getRequired() {
    return this.required;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) {
      return true;
    }

    if (!(other instanceof FieldDescriptor)) {
      return false;
    }

    FieldDescriptor other2 = (FieldDescriptor) other;
    // Descriptors are equal when name, required and properties all match; the literal null pair
    // occupies the attributes position, matching the null passed to hashObjects below.
    return ObjectUtils.objectsEqual(this.name, other2.name)
        && ObjectUtils.objectsEqual(this.required, other2.required)
        && ObjectUtils.objectsEqual(null, null)
        && ObjectUtils.objectsEqual(this.properties, other2.properties);
  }

  @Override
  public final int hashCode() {
    // Hashes the same four positions that equals compares, so equal descriptors hash alike.
    return ObjectUtils.hashObjects(this.name, this.required, null, this.properties);
  }
}
