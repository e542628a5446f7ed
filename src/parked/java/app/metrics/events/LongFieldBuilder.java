/*
 * Collects six Long values through chainable setters and hands itself to LongFields on build,
 * which reads them back through the static getters. Every setter masks its argument with
 * Long.MAX_VALUE, clearing the sign bit, so no value stored through a setter is negative. Fields
 * never set remain null.
 */
package app.metrics.events;

public final class LongFieldBuilder {
    public Long first;
    public Long second;
    public Long third;
    public Long fourth;
    public Long fifth;
    public Long sixth;

    public static Long getFourth(LongFieldBuilder builder) {
        return builder.fourth;
    }

    public static Long getThird(LongFieldBuilder builder) {
        return builder.third;
    }

    public static Long getFirst(LongFieldBuilder builder) {
        return builder.first;
    }

    public static Long getSixth(LongFieldBuilder builder) {
        return builder.sixth;
    }

    public static Long getSecond(LongFieldBuilder builder) {
        return builder.second;
    }

    public static Long getFifth(LongFieldBuilder builder) {
        return builder.fifth;
    }

    /**
     * For example, 7 is kept as 7, while -5 becomes 9223372036854775803. A null argument throws
     * NullPointerException during unboxing, and this holds for all six setters.
     */
    public final LongFieldBuilder setFirst(Long size) {
        this.first = size & 0x7fffffffffffffffL;
        return this;
    }

    public final LongFieldBuilder setSecond(Long size) {
        this.second = size & 0x7fffffffffffffffL;
        return this;
    }

    public final LongFieldBuilder setThird(Long size) {
        this.third = size & 0x7fffffffffffffffL;
        return this;
    }

    public final LongFieldBuilder setFourth(Long size) {
        this.fourth = size & 0x7fffffffffffffffL;
        return this;
    }

    public final LongFieldBuilder setFifth(Long size) {
        this.fifth = size & 0x7fffffffffffffffL;
        return this;
    }

    public final LongFieldBuilder setSixth(Long size) {
        this.sixth = size & 0x7fffffffffffffffL;
        return this;
    }

    public final LongFields build() {
        return new LongFields(this, null);
    }
}
