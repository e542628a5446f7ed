/*
 * Immutable label and confidence copied once from a MetadataBuilder; the marker argument is never
 * read, and MetadataBuilder.build passes null.
 */
package mlkit.logging;

public final class Metadata2 {
    public final String label;
    public final Float confidence;
    public Metadata2(MetadataBuilder b, MetadataMarker marker) {
        this.confidence = MetadataBuilder.getConfidence(b);
        this.label = MetadataBuilder.getLabel(b);
    }
    public final Float getConfidence() {
        return this.confidence;
    }
    public final String getLabel() {
        return this.label;
    }
}
