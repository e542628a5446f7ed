/*
 * Immutable holder of one Metadata2 copied from a ResultBuilder; the second constructor argument
 * is never read.
 */
package mlkit.logging;

public final class Result {
    public final Metadata2 metadata;
    public Result(ResultBuilder b, Placeholder02 placeholder02) {
        this.metadata = ResultBuilder.getMetadata(b);
    }
    public final Metadata2 getMetadata() {
        return this.metadata;
    }
}
