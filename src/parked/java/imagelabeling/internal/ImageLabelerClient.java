/*
 * Creates labeler task handles from options. Each request logs a create event and obtains the
 * ImageLabeler for those options from LabelerEngineFactory.get. It then resolves the options'
 * model source through the ModelProvider and passes both, with a feature descriptor, to
 * ImageLabelerImpl.OooO0oO. The engine factory and model provider come from the constructor, and
 * the logger is looked up once under the image-labeling library name.
 */
package imagelabeling.internal;

import com.google.android.gms.common.Feature;
import com.google.mlkit.vision.common.internal.OooO00o_2;
import com.google.mlkit.vision.label.internal.ImageLabelerImpl;

import options.SegmenterOptions;

import sdk.common.LoadableModel;
import sdk.common.ModelProvider;

import vision.label.internal.EventLogger;
import vision.label.internal.EventName;
import vision.label.internal.LogEventBuilder;
import vision.label.internal.LogEvents;
import vision.label.internal.LoggerRegistry;
import vision.label.internal.ModuleType;

public final class ImageLabelerClient implements OooO00o_2.OooO00o_3 {
    public final LabelerEngineFactory engineFactory;
    public final ModelProvider modelProvider;
    public final EventLogger logger;

    public ImageLabelerClient(LabelerEngineFactory labelerEngineFactory, ModelProvider modelProvider) {
        EventLogger eventLogger = LoggerRegistry.getLogger("play-services-mlkit-image-labeling");
        this.engineFactory = labelerEngineFactory;
        this.modelProvider = modelProvider;
        this.logger = eventLogger;
    }

    @Override
    public final OooO00o_2.OooO0OO_2 OooO00o(OooO00o_2.OooO0O0_2 detectorOptions) {
        // The cast assumes the options passed in are SegmenterOptions; any other type throws
        // ClassCastException.
        SegmenterOptions options = (SegmenterOptions) detectorOptions;
        EventLogger eventLogger = this.logger;
        LogEventBuilder eventBuilder = new LogEventBuilder();
        eventBuilder.setModuleType(ModuleType.TYPE_THIN);
        eventLogger.log(LogEvents.createEventWithValue(eventBuilder, 1), EventName.ON_DEVICE_IMAGE_LABEL_CREATE);
        return ImageLabelerImpl.OooO0oO((LoadableModel) this.engineFactory.get(options), this.modelProvider.provide(options.getModelSource()), new Feature("vision.ica", 1));
    }
}
