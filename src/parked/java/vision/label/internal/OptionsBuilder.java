/*
 * Collects a Schema, a ConfigSnapshot and a maximum count through chained setters. build() passes
 * the builder to ResultHolder, which copies the values out through the static getters. Field names
 * don't match their contents: schema holds the count, info holds the Schema and maxCount holds the
 * ConfigSnapshot.
 */
package vision.label.internal;

public final class OptionsBuilder {
    public Schema info;
    public Integer schema;
    public ConfigSnapshot maxCount;

    public final OptionsBuilder setMaxCount(Integer maxResults) {
        // the sign bit is cleared so the stored value is never negative
        schema = maxResults.intValue() & 0x7fffffff;
        return this;
    }

    public final OptionsBuilder setSchema(Schema schema2) {
        info = schema2;
        return this;
    }

    public final OptionsBuilder setInfo(ConfigSnapshot info2) {
        maxCount = info2;
        return this;
    }

    public final ResultHolder build() {
        return new ResultHolder(this, null);
    }

    public static Integer getMaxCount(OptionsBuilder options) {
        return options.schema;
    }

    public static Schema getSchema(OptionsBuilder options) {
        return options.info;
    }

    public static ConfigSnapshot getInfo(OptionsBuilder options) {
        return options.maxCount;
    }
}
