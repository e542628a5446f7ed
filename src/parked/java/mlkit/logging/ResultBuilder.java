/*
 * Holds a Metadata2 until build, which passes the builder to the Result constructor to copy it out
 * through getMetadata.
 */
package mlkit.logging;

public final class ResultBuilder {
    public Metadata2 metadata;
    public static Metadata2 getMetadata(ResultBuilder b) {
        return b.metadata;
    }
    public final ResultBuilder setMetadata(Metadata2 metadata) {
        this.metadata = metadata;
        return this;
    }
    public final Result build() {
        return new Result(this, null);
    }
}
