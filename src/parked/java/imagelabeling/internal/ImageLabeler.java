/*
 * Wraps a LabelerEngine as a loadable model and logs every lifecycle step. loadModel, close and
 * labelImage are synchronized, forward to the engine and log a load, close or detection event;
 * process casts its input and defers to labelImage. Each detection reports its duration and result
 * code through logLabelingEvent, and buildMetricsEvent, called from logLabelingEvent,
 * adds image format, size and a modelHandle built from the options' logging option. The firstRun
 * flag is shared state: true at construction and after close, cleared after the first successful
 * detection.
 */
package imagelabeling.internal;

import android.os.SystemClock;

import com.google.mlkit.common.MlKitException;

import java.util.List;

import api.client.Preconditions;

import options.SegmenterOptions;

import sdk.common.LoadableModel;
import sdk.common.ModelInput;
import sdk.common.SdkContext;
import sdk.common.TaskExecutors;

import vision.image.BitmapImage;
import vision.image2.ImageInputFactory;

import vision.label.internal.AggregatedLogTask;
import vision.label.internal.ConfigBuilder;
import vision.label.internal.ConfigSnapshot;
import vision.label.internal.DialogBackgroundHelper;
import vision.label.internal.ErrorCode;
import vision.label.internal.EventLogger;
import vision.label.internal.EventName;
import vision.label.internal.ImageInfoBuilder;
import vision.label.internal.InputImageFormat;
import vision.label.internal.LoadInfoBuilder;
import vision.label.internal.LogEvent;
import vision.label.internal.LogEventBuilder;
import vision.label.internal.LogEvents;
import vision.label.internal.MessageSource;
import vision.label.internal.MetricsRecorder;
import vision.label.internal.ModelHandle;
import vision.label.internal.ModelHandleBuilder;
import vision.label.internal.ModuleType;
import vision.label.internal.PageUpdater;

/** Wrapper class for on-device implementation of image labeling APIs. */
public final class ImageLabeler extends LoadableModel {
    /**
     * Engine chosen by LabelerEngineFactory; every load, detect and close call is forwarded to it.
     */
    public final LabelerEngine delegate;
    public final EventLogger logger;
    public final ModelHandle modelHandle;
    public final MetricsRecorder metricsSink;
    public static final ImageInputFactory formatMapper = ImageInputFactory.getInstance();
    /**
     * Reported in every detection event and config snapshot, so only failures before the first
     * successful detection and that first success itself are marked as first runs.
     */
    public boolean firstRun = true;

    /**
     * Creates an instance of {@link ImageLabeler} with given options.
     *
     * @param options options configuring the labeler.
     */
    public ImageLabeler(SegmenterOptions options, LabelerEngine delegate, EventLogger eventLogger) {
        Preconditions.requireNonNullWithObject(options, "ImageLabelerOptions can not be null");
        this.delegate = delegate;
        this.logger = eventLogger;
        // The options are read only for their logging option, which goes into the modelHandle
        // attached to every later load and detection event.
        ModelHandleBuilder handleBuilder = new ModelHandleBuilder();
        handleBuilder.setOption(options.getLoggingOption());
        this.modelHandle = handleBuilder.buildHandle();
        metricsSink = MetricsRecorder.forContext(SdkContext.getInstance().getApplicationContext());
    }

    /** Loads the underlying engine and logs the load event. */
    @Override
    public final synchronized void loadModel() throws MlKitException {
        // The engine loads first, so if load throws, no load event is logged and the exception
        // reaches the caller.
        this.delegate.load();
        EventLogger eventLogger = logger;
        LogEventBuilder eventBuilder = new LogEventBuilder();
        eventBuilder.setModuleType(ModuleType.TYPE_THIN);
        LoadInfoBuilder loadInfoBuilder = new LoadInfoBuilder();
        loadInfoBuilder.withModelHandle(modelHandle);
        // Only a NO_ERROR load is ever logged here, because a failed load leaves the method before
        // this point.
        loadInfoBuilder.withErrorCodes(DialogBackgroundHelper.wrapErrorCode(ErrorCode.NO_ERROR));
        eventBuilder.setLoadInfo(loadInfoBuilder.buildLoadInfo());
        eventLogger.log(LogEvents.createEvent(eventBuilder), EventName.ON_DEVICE_IMAGE_LABEL_LOAD);
    }

    /** Closes the underlying engine */
    @Override
    public final synchronized void close() {
        delegate.close();
        // Resetting the flag makes the first successful detection after a reload count as a first
        // run again.
        firstRun = true;
        EventLogger eventLogger = logger;
        LogEventBuilder eventBuilder = new LogEventBuilder();
        eventBuilder.setModuleType(ModuleType.TYPE_THIN);
        eventLogger.log(LogEvents.createEvent(eventBuilder), EventName.ON_DEVICE_IMAGE_LABEL_CLOSE);
    }

    @Override
    public final Object process(ModelInput input) throws MlKitException {
        // The input must be a BitmapImage; any other ModelInput throws ClassCastException at this
        // cast.
        return labelImage((BitmapImage) input);
    }

    /** Returns a log event describing an on-device image labeling detection. */
    public final LogEvent buildMetricsEvent(long durationMs, ErrorCode errorCode, BitmapImage bitmapImage) {
        LogEventBuilder eventBuilder = new LogEventBuilder();
        eventBuilder.setModuleType(ModuleType.TYPE_THIN);

        MessageSource message = new MessageSource();
        PageUpdater pageInfo = new PageUpdater();
        pageInfo.setDurationMs(durationMs);
        pageInfo.setResultCode(errorCode);
        pageInfo.setIsFirstRun(this.firstRun);
        pageInfo.setPrimaryOption(Boolean.TRUE);
        pageInfo.setSecondaryOption(Boolean.TRUE);
        message.putPageInfo(pageInfo.buildPage());

        int imageFormat = formatMapper.getFormat(bitmapImage);
        int imageSize = formatMapper.getSize(bitmapImage);

        // Format -1 is logged as BITMAP, 35 as YUV_420_888, 842094169 as YV12, 16 as NV16, 17 as
        // NV21 and any other code as UNKNOWN_FORMAT; a format of 17, for example, yields NV21.
        ImageInfoBuilder imageInfo = new ImageInfoBuilder();
        // Maps the raw image format code to the logged format.
        imageInfo
                .setImageFormat(imageFormat != -1
                        ? imageFormat != 35
                        ? imageFormat != 842094169 ? (imageFormat != 16 ? (imageFormat != 17 ? InputImageFormat.UNKNOWN_FORMAT : InputImageFormat.NV21)
                                : InputImageFormat.NV16)
                                : InputImageFormat.YV12
                        : InputImageFormat.YUV_420_888
                        : InputImageFormat.BITMAP);
        imageInfo.setImageSize(imageSize);
        message.putImageInfo(imageInfo.buildImageInfo());
        message.putModelHandle(modelHandle);
        eventBuilder.setDetectionInfo(message.buildMessage());
        return LogEvents.createEvent(eventBuilder);
    }

    /**
     * Runs an on-device model for the given image and returns a {@link List} of labels.
     *
     * @param bitmapImage {@link BitmapImage} for which a list of labels is generated.
     * @throws MlKitException if the labeling is unsuccessful.
     */
    public final synchronized List labelImage(BitmapImage bitmapImage) throws MlKitException {
        Preconditions.requireNonNullWithObject(bitmapImage, "Mobile vision input can not be null");
        // The start time comes from the monotonic elapsed-realtime clock, so the logged duration
        // is unaffected by wall-clock changes.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        try {
            List detect = this.delegate.detect(bitmapImage);
            // Logging happens before firstRun is cleared, so the first successful detection is
            // still reported with firstRun true.
            logLabelingEvent(ErrorCode.NO_ERROR, bitmapImage, elapsedRealtime);
            this.firstRun = false;
            return detect;
        } catch (MlKitException e) {
            // An exception whose OooO00o() returns 14 is logged as MODEL_NOT_DOWNLOADED and any
            // other as UNKNOWN_ERROR; the exception is then rethrown unchanged and firstRun keeps
            // its value.
            logLabelingEvent(e.OooO00o() == 14 ? ErrorCode.MODEL_NOT_DOWNLOADED : ErrorCode.UNKNOWN_ERROR, bitmapImage,
                    elapsedRealtime);
            throw e;
        }
    }

    /**
     * Reports one detection to three sinks: an event built at once through the event logger, an
     * AggregatedLogTask with a config snapshot on the worker executor, and a record in the metrics
     * recorder.
     */
    public final void logLabelingEvent(ErrorCode errorCode, BitmapImage bitmapImage, long startTime) {
        // Holds the duration rather than a clock reading; a start of 5000 and a current reading of
        // 5040 give 40 milliseconds.
        long elapsedRealtime = SystemClock.elapsedRealtime() - startTime;
        logger.log(buildMetricsEvent(elapsedRealtime, errorCode, bitmapImage), EventName.ON_DEVICE_IMAGE_LABEL_DETECT);

        ConfigBuilder configBuilder = new ConfigBuilder();
        configBuilder.setModelHandle(modelHandle);
        configBuilder.setErrorCode(errorCode);
        // The snapshot captures firstRun now, before labelImage clears it after a success.
        configBuilder.setFirstRun(firstRun);
        ConfigSnapshot snapshot = configBuilder.buildSnapshot();

        LoggerHolder loggerHolder = LoggerHolder.INSTANCE;
        EventLogger eventLogger = logger;
        // The aggregated task runs on the worker executor, so this call returns without waiting
        // for it.
        TaskExecutors.getWorkerExecutor().execute(
                new AggregatedLogTask(eventLogger, EventName.AGGREGATED_ON_DEVICE_IMAGE_LABEL_DETECTION, snapshot,
                        elapsedRealtime,
                        loggerHolder, null));
        long currentTimeMillis = System.currentTimeMillis();
        // The record spans wall-clock start to end, with the start derived as now minus the
        // duration; now 1000040 and a duration of 40 give a start of 1000000.
        metricsSink.recordEvent(24305, errorCode.getCode(), currentTimeMillis - elapsedRealtime, currentTimeMillis);
    }
}
