/*
 * Collects a label; build passes this builder to the Metadata2 constructor, which copies label and
 * confidence out through the static getters.
 */
package mlkit.logging;

public final class MetadataBuilder {
    public String label;
    public Float confidence;
    public static Float getConfidence(MetadataBuilder b) {
        return b.confidence;
    }
    public static String getLabel(MetadataBuilder b) {
        return b.label;
    }
    public final MetadataBuilder setLabel(String label) {
        this.label = label;
        return this;
    }
    public final Metadata2 build() {
        return new Metadata2(this, null);
    }
}
