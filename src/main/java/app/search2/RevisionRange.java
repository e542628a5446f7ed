/*
 * Immutable holder of a start and an end revision, exposed both as public fields and through
 * getters.
 */
package app.search2;

public final class RevisionRange {
    public final long start;
    public final long end;

    public RevisionRange(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public final long getStart() {
        return this.start;
    }

    public final long getEnd() {
        return this.end;
    }
}
