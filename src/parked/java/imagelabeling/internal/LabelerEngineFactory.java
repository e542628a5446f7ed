/*
 * Builds one ImageLabeler per options value. create reads the application context and asks the
 * AvailabilityChecker for the installed APK version. It picks an engine by that version and wraps
 * it with a logger looked up under the image-labeling library name.
 */
package imagelabeling.internal;

import android.content.Context;

import app.play.services.AvailabilityChecker;

import options.SegmenterOptions;

import sdk.common.InstanceCache;
import sdk.common.SdkContext;

import vision.label.internal.EventLogger;
import vision.label.internal.LoggerRegistry;

/**
 * Creates an {@link ImageLabeler} whose labeler engine is chosen by the APK version available on the
 * device.
 */
public final class LabelerEngineFactory extends InstanceCache {
    public final SdkContext contextProvider;

    public LabelerEngineFactory(SdkContext contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object create(Object obj) {
        SegmenterOptions options = (SegmenterOptions) obj;
        Context context = contextProvider.getApplicationContext();
        AvailabilityChecker clientMetadata = AvailabilityChecker.getInstance();

        int apkVersion = clientMetadata.getApkVersion(context);
        // A version of 204700000 or higher selects ContactsAdapter; anything lower, such as
        // 204699999, falls back to LegacyLabelerEngine.
        LabelerEngine labelerEngine = apkVersion >= 204700000
                ? new ContactsAdapter(context, options)
                : new LegacyLabelerEngine(context, options);
        EventLogger eventLogger = LoggerRegistry.getLogger("play-services-mlkit-image-labeling");
        return new ImageLabeler(options, labelerEngine, eventLogger);
    }
}
