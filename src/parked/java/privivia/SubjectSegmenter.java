/*
 * Runs subject segmentation through an optional module that is loaded on demand, and reports
 * metrics for each stage. load checks that the module is present, requests a download once and
 * fails until it arrives, then creates the segmenter through a dynamically loaded creator and
 * initializes it. segment needs a prior successful load; it converts the bitmap, copies the
 * module's objects and mask into FloatBuffers inside a SegmentationResult, and logs an inference
 * event. load, segment and release are synchronized on the instance, so segmenterModule and
 * firstRun change without overlap.
 */
package privivia;

import android.content.Context;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.common.Feature;
import com.google.android.gms.dynamite.DynamiteModule;
import com.google.android.gms.internal.mlkit_vision_subject_segmentation.zztz;
import com.google.android.gms.internal.mlkit_vision_subject_segmentation.zzuf;
import com.google.android.gms.internal.mlkit_vision_subject_segmentation.zzuh;
import com.google.android.gms.internal.mlkit_vision_subject_segmentation.zzuj;
import com.google.mlkit.common.MlKitException;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import api.client.Preconditions;

import app.lifecycle.ObjectWrapper;
import app.lifecycle.ServiceLocator;

import app.metrics.events.EventCategory;
import app.metrics.events.EventName;
import app.metrics.events.FieldDescriptorBuilder2;
import app.metrics.events.ImageFormat;
import app.metrics.events.ImageInfoBuilder;
import app.metrics.events.InferenceDetailsBuilder;
import app.metrics.events.InferenceInfoBuilder;
import app.metrics.events.LoadDetailsBuilder;
import app.metrics.events.MaskInfo;
import app.metrics.events.MetricsEventBuilder;
import app.metrics.events.MetricsEventType;
import app.metrics.events.MetricsEventWrapper;
import app.metrics.events.MetricsLogger;
import app.metrics.events.MetricsSink;
import app.metrics.events.SegmentedObjectBuilder;
import app.metrics.events.SegmentedObjectListBuilder;
import app.metrics.events.SegmenterCreatorProxy;
import app.metrics.events.SegmenterModule;

import vision.image.BitmapImage;
import vision.image2.ImageInputFactory;
import vision.image2.ImageUtils;

import common.MlKitContext;
import common.MlKitTask;
import common.OptionalModuleUtils;
import common.TaskExecutors;
import common.TaskInput;

import segmentation.SegmentationResult;
import segmentation.SegmentedObject;
import segmentation.SubjectSegmenterOptions;

public final class SubjectSegmenter extends MlKitTask {
  /**
   * Features that load checks for availability and requests for download.
   */
  public static final Feature[] REQUIRED_FEATURES = {OptionalModuleUtils.SUBJECT_SEGMENTATION};
  public static final ImageInputFactory IMAGE_UTILS = ImageInputFactory.getInstance();
  public final SubjectSegmenterOptions options;
  public final Context context;
  public SegmenterModule segmenterModule;
  /**
   * Set after the first download request, so repeated load calls while the module is missing
   * request it only once per instance.
   */
  public boolean downloadRequested;
  /**
   * True until a segment call succeeds, and set again by release; sent as the first-run flag in
   * inference metrics.
   */
  public boolean firstRun = true;
  public final MetricsSink taskRunner;
  public final MetricsLogger metricsLogger;

  public SubjectSegmenter(MlKitContext mlKitContext, SubjectSegmenterOptions options,
      MetricsSink taskRunner, MetricsLogger metricsLogger) {
    Preconditions.requireNonNullWithObject(mlKitContext, "MlKitContext can not be null");
    Preconditions.requireNonNullWithObject(options, "SubjectSegmenterOptions can not be null");
    this.context = mlKitContext.getApplicationContext();
    this.options = options;
    this.taskRunner = taskRunner;
    this.metricsLogger = metricsLogger;
  }

  /**
   * Copies the array into a new buffer and rewinds it so reads start at position 0; without the
   * rewind the position would equal the length and nothing could be read. For example, a 4-element
   * array gives position 0 and limit 4; a null array gives null.
   */
  public static final FloatBuffer toFloatBuffer(float[] fArr) {
    if (fArr == null) {
      return null;
    }
    FloatBuffer allocate = FloatBuffer.allocate(fArr.length);
    allocate.put(fArr);
    ((Buffer) allocate).rewind();
    return allocate;
  }

  @Override
  public final synchronized void load() throws MlKitException {
    // One start time shared by every logEvent call below, so each outcome reports time since load
    // began.
    long elapsedRealtime = SystemClock.elapsedRealtime();
    if (!OptionalModuleUtils.isModuleAvailable(context, REQUIRED_FEATURES)) {
      if (!downloadRequested) {
        OptionalModuleUtils.requestModuleDownload(context, REQUIRED_FEATURES);
        this.downloadRequested = true;
      }
      logEvent(EventName.OPTIONAL_MODULE_NOT_AVAILABLE, elapsedRealtime);
      // Thrown with code 14 on every call until the module becomes available.
      throw new MlKitException(
          "Waiting for the subject segmentation optional module to be downloaded. Please wait.",
          14);
    }
    try {
      // Created only once until release clears the field; a later load call on a loaded instance
      // only re-runs initialize.
      if (this.segmenterModule == null) {
        DynamiteModule.VersionPolicy load_options = DynamiteModule.OooO0O0;
        // Loads the module by name, instantiates its creator, and passes the wrapped application
        // context plus a zzuj built from the mode, category, objects flag, timeout and mask flag
        // of the options.
        this.segmenterModule = SegmenterCreatorProxy
            .asInterface(
                DynamiteModule.load(this.context, load_options, "com.google.android.gms.mlkit_subject_segmentation")
                    .instantiate("com.google.android.gms.mlkit.segmentation.subject.SubjectSegmenterCreator"))
            .newSegmenter(ServiceLocator.wrap(this.context), new zzuj(this.options.getMode(), this.options.getCategory(), this.options.isObjectsEnabled(), this.options.getTimeoutMillis(), this.options.getIncludeMask()));
      }
    } catch (Exception e2) {
      // Any exception from loading, instantiating or creating is logged and rethrown as code 13
      // with the original cause.
      logEvent(EventName.OPTIONAL_MODULE_CREATE_ERROR, elapsedRealtime);
      throw new MlKitException("Failed to load subject segmentation module", 13, e2);
    }
    try {
      // Runs on every load, even when the module already existed.
      this.segmenterModule.initialize();
    } catch (RemoteException e3) {
      logEvent(EventName.OPTIONAL_MODULE_INIT_ERROR, elapsedRealtime);
      throw new MlKitException("Failed to init module subject segmenter", 13, e3);
    }
    logEvent(EventName.NO_ERROR, elapsedRealtime);
  }

  @Override
  public final synchronized void release() {
    // A RemoteException is only logged, and the field is still cleared afterwards. Any other
    // throwable clears the field and is rethrown, which skips the firstRun reset and the close
    // metric.
    try {
      SegmenterModule segmenterModule2 = this.segmenterModule;
      if (segmenterModule2 != null) {
        segmenterModule2.release();
      }
    } catch (RemoteException unused) {
      Log.e("SubjectSegmenterTask", "Failed to release subject segmenter");
    } catch (Throwable th) {
      this.segmenterModule = null;
      throw th;
    }
    this.segmenterModule = null;
    this.firstRun = true;
    // MetricsEventFactory supplies a thin event with no details for the close category.
    taskRunner.logMetrics(MetricsEventFactory.INSTANCE, EventCategory.ON_DEVICE_SUBJECT_SEGMENTATION_CLOSE);
  }

  @Override
  public final Object run(TaskInput taskInput) throws MlKitException {
    // Any TaskInput that is not a BitmapImage fails here with ClassCastException.
    return segment((BitmapImage) taskInput);
  }

  /**
   * The event is built inside the supplier given to logMetrics, and the elapsed time is computed
   * there too, so it measures from j to when the supplier runs, not to when logEvent was called.
   */
  public final void logEvent(EventName eventName, long j) {
    taskRunner.logMetrics(() -> {
      MetricsEventBuilder builder = new MetricsEventBuilder();
      builder.setType(MetricsEventType.TYPE_THIN);
      LoadDetailsBuilder loadDetailsBuilder = new LoadDetailsBuilder();
      loadDetailsBuilder.setOptions(options.getOptions());
      loadDetailsBuilder.setEventName(eventName);
      loadDetailsBuilder.setElapsedTime(SystemClock.elapsedRealtime() - j);
      builder.setLoadDetails(loadDetailsBuilder.build());
      return MetricsEventWrapper.wrap(builder);
    }, EventCategory.ON_DEVICE_SUBJECT_SEGMENTATION_LOAD);
  }

  public final synchronized SegmentationResult segment(BitmapImage bitmapImage)
      throws MlKitException {
    Preconditions.requireNonNullWithObject(bitmapImage, "Input image can not be null");
    long elapsedRealtime = SystemClock.elapsedRealtime();
    // Fails if load has not created the module yet or release has cleared it.
    SegmenterModule segmenterModule2 = (SegmenterModule) Preconditions.checkNotNull(this.segmenterModule);
    // Metadata sent with the image: format, width, height, rotation converted to degrees and the
    // current time.
    zztz metadata = new zztz(
        bitmapImage.getFormat(),
        bitmapImage.getWidth(),
        bitmapImage.getHeight(),
        ImageUtils.toDegrees(bitmapImage.getRotation()),
        SystemClock.elapsedRealtime()
    );
    ObjectWrapper createInput = IMAGE_UTILS.createInput(
        bitmapImage
    );
    // Only RemoteException is caught; other exceptions propagate without a logged inference event.
    try {
      zzuh output = segmenterModule2.segment(createInput, metadata);
      ArrayList arrayList = new ArrayList();
      // Objects are copied only when the options enable them; otherwise the result holds an empty
      // list.
      if (this.options.isObjectsEnabled()) {
        Iterator<?> it = output.o000OO().iterator();
        while (it.hasNext()) {
          zzuf next = (zzuf) it.next();
          // Each object's float array gets its own FloatBuffer; the other five values pass through
          // unchanged in this order.
          arrayList.add(new SegmentedObject(
              toFloatBuffer(next.o0000OO0()),
              next.o0000O(),
              next.o000OO(),
              next.zza(),
              next.o0000O0(),
              next.o0000O0O()
          ));
        }
      }
      // Logs the flag before clearing it, so only the first successful call after construction or
      // release reports true.
      logInference(EventName.NO_ERROR, elapsedRealtime, firstRun, bitmapImage, output);
      firstRun = false;
      return new SegmentationResult(arrayList, toFloatBuffer(output.o0000O()), output.o0000O0());
    } catch (RemoteException e2) {
      // Null output leaves mask and object details out of the event; firstRun stays set, so the
      // next call also reports true.
      logInference(EventName.OPTIONAL_MODULE_INFERENCE_ERROR, elapsedRealtime, firstRun, bitmapImage, null);
      throw new MlKitException("Failed to run thin subject segmenter.", 13, e2);
    }
  }
  /**
   * Elapsed time is fixed when this is called, unlike in logEvent, and the same value feeds three
   * sinks: a detailed event built lazily, an aggregated record sent from a background executor,
   * and an image metric whose start is now minus elapsed. For example, 40 ms elapsed at wall time
   * 10000 logs the span 9960 to 10000.
   */
  public final void logInference(EventName eventName, long j, boolean z, BitmapImage bitmapImage,
      zzuh output) {
    long elapsedTime = SystemClock.elapsedRealtime() - j;
    taskRunner.logMetrics(() -> {
      InferenceDetailsBuilder inferenceDetailsBuilder = new InferenceDetailsBuilder();
      InferenceInfoBuilder inferenceInfoBuilder = new InferenceInfoBuilder();
      inferenceInfoBuilder.setElapsedTime(elapsedTime);
      inferenceInfoBuilder.setEventName(eventName);
      inferenceInfoBuilder.setFirstRun(z);
      inferenceDetailsBuilder.setInferenceInfo(inferenceInfoBuilder.build());
      int format = bitmapImage.getFormat();
      int imageSize = IMAGE_UTILS.getImageSize(bitmapImage);
      ImageInfoBuilder imageInfoBuilder = new ImageInfoBuilder();
      // Maps the raw format code to ImageFormat, e.g. 17 gives NV21 and -1 gives BITMAP; any code
      // not listed gives UNKNOWN_FORMAT.
      imageInfoBuilder.setFormat(format != -1 ? format != 35 ? format != 842094169 ? format != 16 ? format != 17 ? ImageFormat.UNKNOWN_FORMAT : ImageFormat.NV21 : ImageFormat.NV16 : ImageFormat.YV12 : ImageFormat.YUV_420_888 : ImageFormat.BITMAP);
      imageInfoBuilder.setSize(imageSize);
      inferenceDetailsBuilder.setImageInfo(imageInfoBuilder.build());
      inferenceDetailsBuilder.setOptions(options.getOptions());
      if (output != null) {
        inferenceDetailsBuilder.setMask(MaskInfo.create(output.o0000O0O()));
        List<zzuf> objects = output.o000OO();
        // An empty object list leaves the objects field unset rather than set to an empty list.
        if (!objects.isEmpty()) {
          SegmentedObjectListBuilder segmentedObjectListBuilder = new SegmentedObjectListBuilder();
          for (zzuf object : objects) {
            SegmentedObjectBuilder segmentedObjectBuilder = new SegmentedObjectBuilder();
            // Width, height, left and top use the same accessors that segment passes as the third
            // to sixth SegmentedObject arguments.
            segmentedObjectBuilder.setWidth(object.o000OO());
            segmentedObjectBuilder.setHeight(object.zza());
            segmentedObjectBuilder.setLeft(object.o0000O0());
            segmentedObjectBuilder.setTop(object.o0000O0O());
            segmentedObjectListBuilder.add(segmentedObjectBuilder.build());
          }
          inferenceDetailsBuilder.setObjects(segmentedObjectListBuilder.build());
        }
      }
      MetricsEventBuilder metricsEventBuilder = new MetricsEventBuilder();
      metricsEventBuilder.setType(MetricsEventType.TYPE_THIN);
      metricsEventBuilder.setInferenceDetails(inferenceDetailsBuilder.build());
      return MetricsEventWrapper.wrap(metricsEventBuilder);
    }, EventCategory.ON_DEVICE_SUBJECT_SEGMENTATION_INFERENCE);
    // The aggregated record carries the options, event name and first-run flag.
    FieldDescriptorBuilder2 fieldDescriptorBuilder2 = new FieldDescriptorBuilder2();
    fieldDescriptorBuilder2.setProperties(options.getOptions());
    fieldDescriptorBuilder2.setName(eventName);
    fieldDescriptorBuilder2.setRequired(z);
    Object wrap = fieldDescriptorBuilder2.build();
    // Locals captured by the background lambda below.
    MetricsSink taskRunner = this.taskRunner;
    EventCategory category = EventCategory.AGGREGATED_ON_DEVICE_SUBJECT_SEGMENTATION_INFERENCE;
    long j2 = elapsedTime;
    // Runs off the calling thread, so it may finish after segment has returned.
    TaskExecutors.getBackgroundExecutor().execute(() -> taskRunner.logAggregated(category, wrap, j2, EventCallback.INSTANCE));
    long currentTimeMillis = System.currentTimeMillis();
    this.metricsLogger.logImageMetrics(24336, eventName.getCode(), currentTimeMillis - elapsedTime, currentTimeMillis);
  }

}
