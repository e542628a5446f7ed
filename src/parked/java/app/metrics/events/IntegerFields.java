/*
 * Immutable set of four Integer values read from an IntegerFieldsBuilder through its static
 * getters at construction. The getters return those stored references without recomputing them, so
 * later builder changes never reach an existing instance.
 */
package app.metrics.events;

public final class IntegerFields {
    public final Integer first;
    public final Integer second;
    public final Integer third;
    public final Integer fourth;

    public IntegerFields(IntegerFieldsBuilder tuple, IntegerFieldsTag helper) {
        this.first = IntegerFieldsBuilder.getFirst(tuple);
        this.second = IntegerFieldsBuilder.getSecond(tuple);
        this.third = IntegerFieldsBuilder.getThird(tuple);
        this.fourth = IntegerFieldsBuilder.getFourth(tuple);
    }

    public final Integer getFirst() {
        return this.first;
    }

    public final Integer getSecond() {
        return this.second;
    }

    public final Integer getThird() {
        return this.third;
    }

    public final Integer getFourth() {
        return this.fourth;
    }
}
