/*
 * Immutable snapshot of logging options: the constructor copies all eleven values from an
 * OptionsBuilder through its static getters, and the getters below return them unchanged. Values
 * left unset in the builder arrive here as null, so callers must null-check the boxed Boolean and
 * Integer getters before unboxing. The second constructor parameter is never read, and
 * OptionsBuilder.build passes null.
 */
package mlkit.logging;

public final class Options {
    public final String appName;
    public final Boolean cloudEnabled;
    public final Integer eventCount;
    public final Boolean firelogEnabled;
    public final Boolean loggingEnabled;
    public final String modelName;
    public final ModelType modelType;
    public final String packageName;
    public final String sessionId;
    public final Integer statusCode;
    public final String versionName;

    /**
     * Every field is read once here, so later setter calls on the same builder do not change an
     * Options already built.
     */
    public Options(OptionsBuilder builder, Placeholder27 placeholder27) {
        this.appName = OptionsBuilder.getAppName(builder);
        this.packageName = OptionsBuilder.getPackageName(builder);
        this.sessionId = OptionsBuilder.getSessionId(builder);
        this.versionName = OptionsBuilder.getVersionName(builder);
        this.modelType = OptionsBuilder.getModelType(builder);
        this.modelName = OptionsBuilder.getModelName(builder);
        this.firelogEnabled = OptionsBuilder.getFirelogEnabled(builder);
        this.loggingEnabled = OptionsBuilder.getLoggingEnabled(builder);
        this.cloudEnabled = OptionsBuilder.getCloudEnabled(builder);
        // When the count was supplied through setEventCount it is already non-negative, because
        // that setter masks off the sign bit.
        this.eventCount = OptionsBuilder.getEventCount(builder);
        this.statusCode = OptionsBuilder.getStatusCode(builder);
    }
    public final String getAppName() {
        return this.appName;
    }

    public final String getModelName() {
        return this.modelName;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final String getSessionId() {
        return this.sessionId;
    }

    public final String getVersionName() {
        return this.versionName;
    }

    public final Integer getEventCount() {
        return this.eventCount;
    }

    public final ModelType getModelType() {
        return this.modelType;
    }

    public final Boolean getLoggingEnabled() {
        return this.loggingEnabled;
    }

    public final Boolean getFirelogEnabled() {
        return this.firelogEnabled;
    }

    public final Boolean getCloudEnabled() {
        return this.cloudEnabled;
    }

    public final Integer getStatusCode() {
        return this.statusCode;
    }
}
