/*
 * Immutable holder of five parts copied from a ResultBuilder at construction. It keeps the
 * references set at that moment even if the builder is later changed or reused. The getters return
 * those references unchanged, with null for any part the builder never set.
 */
package app.metrics.events;

public final class Result {
    public final PrimaryInfo first;
    public final SecondaryInfo second;
    public final EntryValue third;
    public final OptionalInfo fourth;
    public final OptionalInfo fifth;

    public Result(ResultBuilder builder, DownloadEventBase base) {
        this.first = ResultBuilder.getFirst(builder);
        this.second = ResultBuilder.getSecond(builder);
        this.third = ResultBuilder.getThird(builder);
        this.fourth = ResultBuilder.getFourth(builder);
        this.fifth = ResultBuilder.getFifth(builder);
    }

    public final PrimaryInfo getFirst() {
        return this.first;
    }

    public final SecondaryInfo getSecond() {
        return this.second;
    }

    public final EntryValue getThird() {
        return this.third;
    }

    public final OptionalInfo getFourth() {
        return this.fourth;
    }

    public final OptionalInfo getFifth() {
        return this.fifth;
    }
}
