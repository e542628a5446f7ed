/*
 * Gathers five parts of a Result through chainable setters, two of them of the same OptionalInfo
 * type. The build method passes the builder to the Result constructor, which reads each part back
 * through the static getters. The builder stays mutable and reusable: each build makes a new
 * Result holding the references set at that moment, so later setter calls do not change Results
 * already built. Parts never set arrive as null.
 */
package app.metrics.events;

public final class ResultBuilder {
    public PrimaryInfo first;
    public SecondaryInfo second;
    public EntryValue third;
    public OptionalInfo fourth;
    public OptionalInfo fifth;

    public static OptionalInfo getFifth(ResultBuilder builder) {
        return builder.fifth;
    }

    public static OptionalInfo getFourth(ResultBuilder builder) {
        return builder.fourth;
    }

    public static SecondaryInfo getSecond(ResultBuilder builder) {
        return builder.second;
    }

    public static PrimaryInfo getFirst(ResultBuilder builder) {
        return builder.first;
    }

    public static EntryValue getThird(ResultBuilder builder) {
        return builder.third;
    }

    public final ResultBuilder setFirst(PrimaryInfo protoData) {
        this.first = protoData;
        return this;
    }

    public final ResultBuilder setSecond(SecondaryInfo protoData) {
        this.second = protoData;
        return this;
    }

    public final ResultBuilder setThird(EntryValue protoData) {
        this.third = protoData;
        return this;
    }

    public final ResultBuilder setFourth(OptionalInfo protoData) {
        this.fourth = protoData;
        return this;
    }

    public final ResultBuilder setFifth(OptionalInfo protoData) {
        this.fifth = protoData;
        return this;
    }

    public final Result build() {
        return new Result(this, null);
    }
}
