/*
 * Immutable pair of long start and end values, both fixed at construction and exposed only through
 * getters.
 */
package app.bot.session;

public final class Range {

    private final long start;

    private final long end;

    public final long getStart() {
        return this.start;
    }

    public final long getEnd() {
        return this.end;
    }

    public Range(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
