/*
 * Immutable result of OptionsBuilder.build(), holding the ConfigSnapshot, Schema and count
 * captured at construction; the BuilderMarker argument is ignored.
 */
package vision.label.internal;

public final class ResultHolder {
    public final ConfigSnapshot info;
    public final Schema count;
    public final Integer schema;

    // OptionsBuilder is a holder builder
    public ResultHolder(OptionsBuilder options, BuilderMarker m) {
        // The names cross over: getSchema returns the count field, which holds the Schema, and
        // getCount returns the schema field, which holds the Integer.
        info = OptionsBuilder.getInfo(options);
        schema = OptionsBuilder.getMaxCount(options);
        count = OptionsBuilder.getSchema(options);
    }

    public final ConfigSnapshot getInfo() {
        return info;
    }

    public final Schema getSchema() {
        return count;
    }

    public final Integer getCount() {
        return schema;
    }
}
