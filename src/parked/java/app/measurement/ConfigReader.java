/*
 * Resolves measurement settings from three sources: typed feature flags whose per-app overrides
 * come from a replaceable ConfigProvider, the app's manifest meta-data bundle, and Android system
 * properties read by reflection. Flag getters fall back to the flag's resolve(null) whenever the
 * app id or provider value is empty or unparsable, and several results are clamped to fixed
 * ranges. Manifest lookups share getMetadata, which logs and returns null on any failure. Two
 * answers, lite mode and main process, are cached in nullable Boolean fields after first use.
 */
package app.measurement;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;

import common.Preconditions;
import app.permission.PermissionCheckerProvider;
import app.build.ProcessUtils;

public final class ConfigReader extends BaseComponent {
    /**
     * Starts as the default provider and can be swapped with setConfigProvider; every per-app flag
     * lookup goes through it.
     */
    public ConfigProvider configProvider;
    /**
     * Null until isMeasurementLite first runs; then holds the manifest value, with an absent key
     * stored as false.
     */
    public Boolean measurementLite;
    /**
     * Null until isMainProcess first runs; it is set under this object's lock.
     */
    public Boolean mainProcess;
    public String customValue;

    public ConfigReader(MeasurementContext measurementContext) {
        super(measurementContext);
        this.configProvider = ConfigProviders.DEFAULT;
    }

    public static final long getDefaultTimeout() {
        return ((Long) ConfigFlags.DEFAULT_TIMEOUT.resolve(null)).longValue();
    }

    public static final int getMaxBundleCount() {
        // A negative configured count is raised to 0; no upper bound is applied.
        return Math.max(0, ((Integer) ConfigFlags.MAX_BUNDLE_COUNT.resolve(null)).intValue());
    }

    public static final long getMaxQueueSize() {
        // The flag holds an Integer, which is widened to long here.
        return ((Integer) ConfigFlags.MAX_QUEUE_SIZE.resolve(null)).intValue();
    }

    public static final long getInitialDelay() {
        return ((Long) ConfigFlags.INITIAL_DELAY.resolve(null)).longValue();
    }

    public static final long getUploadInterval() {
        return ((Long) ConfigFlags.UPLOAD_INTERVAL.resolve(null)).longValue();
    }

    public final String getDebugAnalyticsApp() {
        return getSystemProperty("debug.firebase.analytics.app", "");
    }

    public final String getDebugDeferredDeeplink() {
        return getSystemProperty("debug.deferred.deeplink", "");
    }

    public final boolean isGaiaCollectionEnabled(String appId) {
        // The config helper's approval wins outright. Otherwise only the exact provider value "1"
        // enables collection, so values such as "true" or "yes" count as disabled.
        if (this.owner.getConfigHelper().isGaiaAllowed(appId)) {
            return true;
        }
        return "1".equals(this.configProvider.getValue(appId, "gaia_collection_enabled"));
    }

    public final boolean isEventSamplingEnabled(String appId) {
        return "1".equals(this.configProvider.getValue(appId, "measurement.event_sampling_enabled"));
    }

    public final boolean isMeasurementLite() {
        if (this.measurementLite == null) {
            Boolean value = getMetadataBoolean("app_measurement_lite");
            this.measurementLite = value;
            if (value == null) {
                this.measurementLite = Boolean.FALSE;
            }
        }
        // Only the manifest part is cached; isFullAnalyticsSupported is asked on every call. Lite
        // mode therefore also applies whenever full analytics is unsupported, even if the manifest
        // says false.
        return this.measurementLite.booleanValue() || !this.owner.isFullAnalyticsSupported();
    }

    // Reads a system property through reflection; the default value argument is not passed on.
    public final String getSystemProperty(String key, String defaultValue) {
        try {
            // invoke is given null as the receiver because SystemProperties.get is static.
            String value = (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class).invoke(null, key, "");
            Preconditions.checkNotNull(value);
            return value;
        } catch (ClassNotFoundException e) {
            this.owner.getLogger().error().log("Could not find SystemProperties class", e);
            return "";
        } catch (NoSuchMethodException e2) {
            this.owner.getLogger().error().log("Could not find SystemProperties.get() method", e2);
            return "";
        } catch (IllegalAccessException e3) {
            this.owner.getLogger().error().log("Could not access SystemProperties.get()", e3);
            return "";
        } catch (InvocationTargetException e4) {
            this.owner.getLogger().error().log("SystemProperties.get() threw an exception", e4);
            return "";
        }
    }

    public final int getMaxParamCount(String appId, boolean useConfig) {
        if (useConfig) {
            // The configured value is clamped to 100..500, so 50 becomes 100 and 900 becomes 500.
            // Without config, the upper bound of 500 is returned directly.
            return getClampedIntFlag(appId, ConfigFlags.MAX_PARAM_COUNT, 100, 500);
        }
        return 500;
    }

    public final String getLogTag() {
        this.owner.logUsage();
        return "FA";
    }

    public final void setConfigProvider(ConfigProvider configProvider) {
        this.configProvider = configProvider;
    }

    public final int getDefaultLimit() {
        if (this.owner.getConfigHelper().isVersionSupported(201500000, true)) {
            return 100;
        }
        return 25;
    }

    public final int getMaxUserPropertyCount(String appId) {
        return getClampedIntFlag(appId, ConfigFlags.MAX_USER_PROPERTY_COUNT, 25, 100);
    }

    public final int getMaxEventCount(String appId) {
        return getClampedIntFlag(appId, ConfigFlags.MAX_EVENT_COUNT, 500, 2000);
    }

    public final int getParamCountLimit(String appId, boolean useConfig) {
        // Raises getMaxParamCount to at least 256, so the result lies in 256..500. For example, a
        // configured 100 yields 256, and without config the result is 500.
        return Math.max(getMaxParamCount(appId, useConfig), 256);
    }

    public final long getClientVersion() {
        this.owner.logUsage();
        return 161000L;
    }

    public final String getStringFlag(String appId, FeatureFlag featureFlag) {
        // An empty or null app id skips the provider and resolves the flag with null.
        if (TextUtils.isEmpty(appId)) {
            return (String) featureFlag.resolve(null);
        }
        // The provider's raw string, even when null or empty, is handed to resolve unparsed.
        return (String) featureFlag.resolve(this.configProvider.getValue(appId, featureFlag.getKey()));
    }

    // Compares the application's process name with the name of the running process.
    public final boolean isMainProcess() {
        // Double-checked: the unlocked null test avoids locking after the first call, and the
        // second test under the lock keeps two threads from both computing the value.
        if (this.mainProcess == null) {
            synchronized (this) {
                if (this.mainProcess == null) {
                    MeasurementContext measurementContext = this.owner;
                    Boolean bool = null;
                    ApplicationInfo applicationInfo = measurementContext.getContext().getApplicationInfo();
                    String processName = ProcessUtils.getProcessName();
                    if (applicationInfo != null) {
                        String appProcessName = applicationInfo.processName;
                        // A null application process name, or a running-process name that differs
                        // from it, yields false.
                        bool = Boolean.valueOf(appProcessName != null && appProcessName.equals(processName));
                    }
                    this.mainProcess = bool;
                    // Null here means ApplicationInfo was missing; the method then assumes the
                    // main process and logs an error.
                    if (bool == null) {
                        this.mainProcess = Boolean.TRUE;
                        measurementContext.getLogger().error().log("My process not in the list of running processes");
                    }
                }
            }
        }
        return this.mainProcess.booleanValue();
    }

    public final long getLongFlag(String appId, FeatureFlag featureFlag) {
        if (TextUtils.isEmpty(appId)) {
            return ((Long) featureFlag.resolve(null)).longValue();
        }
        String value = this.configProvider.getValue(appId, featureFlag.getKey());
        // An empty provider value, or one that fails to parse (for example "12x"), falls back to
        // resolve(null) instead of throwing.
        if (TextUtils.isEmpty(value)) {
            return ((Long) featureFlag.resolve(null)).longValue();
        }
        try {
            return ((Long) featureFlag.resolve(Long.valueOf(Long.parseLong(value)))).longValue();
        } catch (NumberFormatException unused) {
            return ((Long) featureFlag.resolve(null)).longValue();
        }
    }

    public final int getIntFlag(String appId, FeatureFlag featureFlag) {
        if (TextUtils.isEmpty(appId)) {
            return ((Integer) featureFlag.resolve(null)).intValue();
        }
        String value = this.configProvider.getValue(appId, featureFlag.getKey());
        // Uses the same fallbacks as getLongFlag: empty or unparsable text resolves with null.
        if (TextUtils.isEmpty(value)) {
            return ((Integer) featureFlag.resolve(null)).intValue();
        }
        try {
            return ((Integer) featureFlag.resolve(Integer.valueOf(Integer.parseInt(value)))).intValue();
        } catch (NumberFormatException unused) {
            return ((Integer) featureFlag.resolve(null)).intValue();
        }
    }

    public final boolean isSgtmUploadEnabled() {
        Boolean value = getMetadataBoolean("google_analytics_sgtm_upload_enabled");
        // An absent key or unreadable metadata counts as disabled.
        return value != null && value.booleanValue();
    }

    public final Bundle getMetadata() {
        try {
            MeasurementContext measurementContext = this.owner;
            // Checked first so a missing PackageManager is reported with its own message before
            // the lookup.
            if (measurementContext.getContext().getPackageManager() == null) {
                measurementContext.getLogger().error().log("Failed to load metadata: PackageManager is null");
                return null;
            }
            // Flag 128 is PackageManager.GET_META_DATA, which is needed for
            // ApplicationInfo.metaData to be filled in.
            ApplicationInfo applicationInfo = PermissionCheckerProvider.getChecker(measurementContext.getContext()).getApplicationInfo(measurementContext.getContext().getPackageName(), 128);
            if (applicationInfo == null) {
                measurementContext.getLogger().error().log("Failed to load metadata: ApplicationInfo is null");
                return null;
            }
            // May still be null when the manifest declares no meta-data; callers treat that like a
            // load failure.
            return applicationInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            this.owner.getLogger().error().log("Failed to load metadata: Package name not found", e);
            return null;
        }
    }

    public final int getClampedIntFlag(String appId, FeatureFlag featureFlag, int min, int max) {
        // Min is applied after max, so the lower bound wins if min exceeds max. For example,
        // getMaxEventCount turns 3000 into 2000 and 100 into 500.
        return Math.max(Math.min(getIntFlag(appId, featureFlag), max), min);
    }

    public final double getDoubleFlag(String appId, FeatureFlag featureFlag) {
        if (TextUtils.isEmpty(appId)) {
            return ((Double) featureFlag.resolve(null)).doubleValue();
        }
        String value = this.configProvider.getValue(appId, featureFlag.getKey());
        // Uses the same fallbacks as getLongFlag, with text parsed as a double.
        if (TextUtils.isEmpty(value)) {
            return ((Double) featureFlag.resolve(null)).doubleValue();
        }
        try {
            return ((Double) featureFlag.resolve(Double.valueOf(Double.parseDouble(value)))).doubleValue();
        } catch (NumberFormatException unused) {
            return ((Double) featureFlag.resolve(null)).doubleValue();
        }
    }

    public final boolean getBooleanFlag(String appId, FeatureFlag featureFlag) {
        if (TextUtils.isEmpty(appId)) {
            return ((Boolean) featureFlag.resolve(null)).booleanValue();
        }
        String value = this.configProvider.getValue(appId, featureFlag.getKey());
        if (TextUtils.isEmpty(value)) {
            return ((Boolean) featureFlag.resolve(null)).booleanValue();
        }
        // Only the exact text "1" means true; any other non-empty value, such as "true", is
        // resolved as false.
        return ((Boolean) featureFlag.resolve(Boolean.valueOf("1".equals(value)))).booleanValue();
    }

    public final Boolean getMetadataBoolean(String key) {
        // Returns null both when the bundle cannot be loaded and when the key is absent, which
        // lets callers tell "not set" apart from an explicit false.
        Preconditions.checkNotEmpty(key);
        Bundle metadata = getMetadata();
        if (metadata == null) {
            this.owner.getLogger().error().log("Failed to load metadata: Metadata bundle is null");
            return null;
        }
        if (!metadata.containsKey(key)) {
            return null;
        }
        // A value of another type under the key reads as false, since Bundle.getBoolean falls back
        // to false.
        return Boolean.valueOf(metadata.getBoolean(key));
    }

    public final List getSafelistedEvents(String appId) {
        Preconditions.checkNotEmpty("analytics.safelisted_events");
        Bundle metadata = getMetadata();
        Integer num = null;
        if (metadata == null) {
            this.owner.getLogger().error().log("Failed to load metadata: Metadata bundle is null");
        } else if (metadata.containsKey("analytics.safelisted_events")) {
            // The meta-data integer is used as the resource id of a string array.
            num = Integer.valueOf(metadata.getInt("analytics.safelisted_events"));
        }
        if (num == null) {
            return null;
        }
        String[] stringArray;
        try {
            stringArray = this.owner.getContext().getResources().getStringArray(num.intValue());
        } catch (Resources.NotFoundException e) {
            this.owner.getLogger().error().log("Failed to load string array from metadata: resource not found", e);
            return null;
        }
        if (stringArray == null) {
            return null;
        }
        // Arrays.asList returns a fixed-size list backed by the array, so callers cannot add or
        // remove entries.
        return Arrays.asList(stringArray);
    }

    public final boolean isAdIdCollectionEnabled() {
        Boolean value = getMetadataBoolean("google_analytics_adid_collection_enabled");
        // Unlike isSgtmUploadEnabled, an absent key here means enabled.
        return value == null || value.booleanValue();
    }

    public final boolean isCollectionDeactivated() {
        this.owner.logUsage();
        Boolean value = getMetadataBoolean("firebase_analytics_collection_deactivated");
        // An absent key means collection stays active.
        return value != null && value.booleanValue();
    }

    public final boolean isAutomaticScreenReportingEnabled() {
        Boolean value = getMetadataBoolean("google_analytics_automatic_screen_reporting_enabled");
        return value == null || value.booleanValue();
    }

    public final ConsentStatus getConsentStatus(String key, boolean allowPolicy) {
        Preconditions.checkNotEmpty(key);
        MeasurementContext measurementContext = this.owner;
        Bundle metadata = getMetadata();
        Object obj = null;
        if (metadata == null) {
            measurementContext.getLogger().error().log("Failed to load metadata: Metadata bundle is null");
        } else {
            // Uses the untyped get because the value may be a Boolean or a string.
            obj = metadata.get(key);
        }
        if (obj == null) {
            return ConsentStatus.UNINITIALIZED;
        }
        if (Boolean.TRUE.equals(obj)) {
            return ConsentStatus.GRANTED;
        }
        if (Boolean.FALSE.equals(obj)) {
            return ConsentStatus.DENIED;
        }
        // A string policy value is honored only when allowPolicy is true. The text "true", or the
        // policy string when allowPolicy is false, reaches the warning below and returns
        // UNINITIALIZED.
        if (allowPolicy && "eu_consent_policy".equals(obj)) {
            return ConsentStatus.POLICY;
        }
        measurementContext.getLogger().warn().log("Invalid manifest metadata for", key);
        return ConsentStatus.UNINITIALIZED;
    }

    public final String getCustomValue() {
        return this.customValue;
    }

    public final void setCustomValue(String value) {
        this.customValue = value;
    }
}
