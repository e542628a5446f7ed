/*
 * Mutable builder for Options. Setters store values and return this for chaining, and build passes
 * the builder itself to the Options constructor, which reads every field back through the static
 * getters. Fields can be set in any order and set again, with the last value winning, and any
 * field never set stays null in the built Options.
 */
package mlkit.logging;

public final class OptionsBuilder {
    public String appName;
    public Boolean cloudEnabled;
    public Integer eventCount;
    public Boolean firelogEnabled;
    public Boolean loggingEnabled;
    public String modelName;
    public ModelType modelType;
    public String packageName;
    public String sessionId;
    public Integer statusCode;
    public String versionName;

    /**
     * Static accessors let Options read builder state; each returns the raw field as stored, which
     * may be null.
     */
    public static String getAppName(OptionsBuilder b) {
        return b.appName;
    }

    public static Boolean getCloudEnabled(OptionsBuilder b) {
        return b.cloudEnabled;
    }

    public static Integer getEventCount(OptionsBuilder b) {
        return b.eventCount;
    }

    public static Boolean getFirelogEnabled(OptionsBuilder b) {
        return b.firelogEnabled;
    }

    public static Boolean getLoggingEnabled(OptionsBuilder b) {
        return b.loggingEnabled;
    }

    public static String getModelName(OptionsBuilder b) {
        return b.modelName;
    }

    public static ModelType getModelType(OptionsBuilder b) {
        return b.modelType;
    }

    public static String getPackageName(OptionsBuilder b) {
        return b.packageName;
    }

    public static String getSessionId(OptionsBuilder b) {
        return b.sessionId;
    }

    public static Integer getStatusCode(OptionsBuilder b) {
        return b.statusCode;
    }

    public static String getVersionName(OptionsBuilder b) {
        return b.versionName;
    }

    public final OptionsBuilder setModelName(String modelName) {
        this.modelName = modelName;
        return this;
    }

    public final OptionsBuilder setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public final OptionsBuilder setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public final OptionsBuilder setEventCount(Integer eventCount) {
        // Masking with 0x7FFFFFFF clears the sign bit, so the stored count is never negative: -1
        // becomes 2147483647 and -2147483648 becomes 0, while 5 stays 5. The argument is unboxed
        // for the mask, so passing null throws NullPointerException instead of storing null.
        this.eventCount = eventCount & 0x7FFFFFFF;
        return this;
    }

    public final OptionsBuilder setCloudEnabled(Boolean cloudEnabled) {
        this.cloudEnabled = cloudEnabled;
        return this;
    }

    public final OptionsBuilder setFirelogEnabled(Boolean firelogEnabled) {
        this.firelogEnabled = firelogEnabled;
        return this;
    }

    public final OptionsBuilder setLoggingEnabled(Boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
        return this;
    }

    public final OptionsBuilder setModelType(ModelType modelType) {
        this.modelType = modelType;
        return this;
    }

    public final OptionsBuilder setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    public final OptionsBuilder setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    public final OptionsBuilder setVersionName(String versionName) {
        this.versionName = versionName;
        return this;
    }

    /**
     * No fields are checked for presence, so build never fails on missing values, and it can be
     * called repeatedly to take fresh snapshots.
     */
    public final Options build() {
        return new Options(this, null);
    }
}
