/*
 * Mutable builder for FieldDescriptor: the setters return the builder for chaining, and the static
 * getters let the descriptor's constructor read the collected values.
 */
package app.metrics.events;

public final class FieldDescriptorBuilder2 {
  public FieldName name;
  public Boolean required;
  public SegmentationOptionsEvent properties;

  public static SegmentationOptionsEvent getProperties(FieldDescriptorBuilder2 builder) {
    return builder.properties;
  }

  public static FieldName getName(FieldDescriptorBuilder2 builder) {
    return builder.name;
  }

  public static Boolean getRequired(FieldDescriptorBuilder2 builder) {
    return builder.required;
  }

  public final FieldDescriptorBuilder2 setName(FieldName value) {
    this.name = value;
    return this;
  }

  public final FieldDescriptorBuilder2 setRequired(Boolean value) {
    this.required = value;
    return this;
  }

  public final FieldDescriptorBuilder2 setProperties(SegmentationOptionsEvent value) {
    this.properties = value;
    return this;
  }

  /**
   * Passes null as the cursor argument; any field never set stays null in the descriptor.
   */
  public final FieldDescriptor build() {
    return new FieldDescriptor(this, null);
  }

}
