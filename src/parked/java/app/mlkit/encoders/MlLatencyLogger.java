/*
 * Collects per-model latency samples and sends ML log events with app and device metadata on a
 * background executor. The constructor records the package, the app version and the dynamite
 * module version. It also starts background tasks for the module name and the source, and later
 * calls fall back to direct calls while those tasks have not succeeded. log, logThrottled and
 * flushLatencyStats all end in sendEvent, which fills in metadata and hands the writer to the
 * EventSender.
 */
package app.mlkit.encoders;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.SystemClock;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.google.android.gms.dynamite.DynamiteModule;
import com.google.android.gms.tasks.Task;

import common.AppInfo;
import common.ClientInfoProvider;
import common.Executors;
import latency.LatencyListener;
import latency.LatencyRecorder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class MlLatencyLogger {

  private static LocaleInfo cachedLocaleInfo;
  /**
   * Holds a single entry, so every other module name gets dynamiteVersion -1.
   */
  private static final ModuleIdMap dynamiteModuleIds =
          ModuleIdMap.of("optional-module-barcode", "com.google.android.gms.vision.barcode");
  private final EventSender eventSender;
  private final ClientInfoProvider sourceProvider;
  private final String moduleName;
  private final int dynamiteVersion;
  private final String packageName;
  private final String appVersion;
  private final Task remoteNameTask;
  private final Task sourceTask;
  private final Map latencyRecords = new HashMap<>();
  /**
   * Maps a ModelKey to the elapsedRealtime millis of the last send allowed by shouldLog.
   * recordLatency and logThrottled share it, so either one delays the other for the same key.
   */
  private final Map lastLogTimes = new HashMap<>();

  public MlLatencyLogger(Context context, ClientInfoProvider api, EventSender eventSender, String moduleName) {
    this.packageName = context.getPackageName();
    this.appVersion = AppInfo.getAppVersion(context);
    Singleton.getInstance();
    this.sourceProvider = api;
    this.eventSender = eventSender;
    this.moduleName = moduleName;
    this.remoteNameTask = Executors.getInstance().submit(() ->
             o0000OO0.OooO0o_2.OooO00o().OooO0O0(moduleName));
    this.sourceTask = Executors.getInstance().submit(api::getSource);
    dynamiteVersion = dynamiteModuleIds.containsKey(moduleName)
            ? DynamiteModule.OooO0OO(context, (String) dynamiteModuleIds.get(moduleName))
            : -1;
  }

  /**
   * Static and synchronized, so concurrent first callers build the locale list only once; later
   * calls return the cached value.
   */
  private static synchronized LocaleInfo getLocaleInfo() {
    if (cachedLocaleInfo != null) {return cachedLocaleInfo; }
    final Configuration configuration = Resources.getSystem().getConfiguration();
    LocaleListCompat localeList = ConfigurationCompat.getLocales(configuration);
    LocaleInfoBuilder localeInfoBuilder = new LocaleInfoBuilder();
    for (int i = 0; i < localeList.size(); i++) {
      localeInfoBuilder.addLocale(AppInfo.getLocaleTag(localeList.get(i)));
    }
    cachedLocaleInfo = localeInfoBuilder.build();
    return cachedLocaleInfo;
  }

  /**
   * Uses the background task's result once it has succeeded; otherwise it runs the same lookup on
   * the calling thread.
   */
  private final String resolveModuleName() {
    return remoteNameTask.isSuccessful()
            ? (String) remoteNameTask.getResult()
            : o0000OO0.OooO0o_2.OooO00o().OooO0O0(moduleName);
  }

  /**
   * True when the key has no recorded time or more than 30000 ms have passed; after a send at
   * 10000, a call at 40001 is allowed but one at 40000 is not.
   */
  private final boolean shouldLog(ModelKey key, long timeMillis, long secondsThrottle) {
    return lastLogTimes.get(key) == null
            || timeMillis - ((Long) lastLogTimes.get(key)).longValue() > TimeUnit.SECONDS.toMillis(30);
  }

  /**
   * Unlike logThrottled, sends on every call without checking or updating lastLogTimes.
   */
  public final void log(LogEventWriter writer, ModelKey key) {
    sendEvent(writer, key, resolveModuleName());
  }

  /**
   * Every call records its sample; only scheduling a FlushLatencyTask is throttled, so samples
   * gathered in between stay in latencyRecords.
   */
  final synchronized void recordLatency(final ModelKey key, final Object work, final long latencyMs, final LatencyListener listener) {
    if (!latencyRecords.containsKey(key)) {
      latencyRecords.put(key, LatencyStatsFactory.create());
    }
    ((LatencyStats) latencyRecords.get(key)).record(work, latencyMs);
    final long timeMillis = SystemClock.elapsedRealtime();
    if (!shouldLog(key, timeMillis, 30)) {return; }
    lastLogTimes.put(key, timeMillis);
    Executors.getBackground().execute(new FlushLatencyTask(this, key, listener, null));
  }

  public final void logThrottled(final LatencyRecorder recorder, final ModelKey key) {
    final long timeMillis = SystemClock.elapsedRealtime();
    if (!shouldLog(key, timeMillis, 30)) {return; }
    lastLogTimes.put(key, timeMillis);
    sendEvent(recorder.getWriter(), key, resolveModuleName());
  }

  /**
   * Sends one TYPE_THIN stats event per metric descriptor for the key, then removes the key's
   * samples so the next window starts empty; a key with no samples sends nothing.
   */
  final synchronized void flushLatencyStats(ModelKey key, LatencyListener listener) {
    if (!latencyRecords.containsKey(key)) {return; }
    LatencyStats latencyStats = (LatencyStats) latencyRecords.get(key);
    for (Object descriptor : latencyStats.getDescriptors()) {
      List<Long> latencies = new ArrayList<>(latencyStats.getLatencies(descriptor));
      // Sorted ascending because percentile reads values by rank.
      Collections.sort(latencies);

      LogEventStatsLatencyBuilder logEventStatsLatencyStatsBuilder = new LogEventStatsLatencyBuilder();
      long average = 0;
      for (long latency : latencies) {
        average += latency;
      }
      // Integer division truncates: samples 3, 4 and 6 give 13 / 3 = 4.
      average /= latencies.size();
      logEventStatsLatencyStatsBuilder.setAverage(average);
      logEventStatsLatencyStatsBuilder.setP100(percentile(latencies, 100));
      logEventStatsLatencyStatsBuilder.setP75(percentile(latencies, 75));
      logEventStatsLatencyStatsBuilder.setP50(percentile(latencies, 50));
      logEventStatsLatencyStatsBuilder.setP25(percentile(latencies, 25));
      logEventStatsLatencyStatsBuilder.setP0(percentile(latencies, 0));
      LogEventStatsLatency stats =
              logEventStatsLatencyStatsBuilder.build();

      MetricDescriptor metricDescriptor = (MetricDescriptor) descriptor;
      LogEventStatsBuilder logEventStatsBuilder = new LogEventStatsBuilder();
      LogEventDetailsBuilder logEventBuilder = new LogEventDetailsBuilder();
      logEventBuilder.setEventType(EventType.TYPE_THIN);
      logEventStatsBuilder.setCount(latencies.size());
      logEventStatsBuilder.setMetricDescriptor(metricDescriptor);
      logEventStatsBuilder.setLatencyStats(stats);
      logEventBuilder.setStats(logEventStatsBuilder.build());
      LogEventWriter writer = LogEventWriter2.forEvent(logEventBuilder);
      sendEvent(writer, key, resolveModuleName());
    }
    latencyRecords.remove(key);
  }
  /**
   * The index is ceil(p/100 * n) - 1, floored at 0, into an ascending list. With n = 4, p100 gives
   * 3, p75 gives 2, p50 gives 1, p25 gives 0, and p0 gives -1, clamped to 0.
   */
  static long percentile(List results, double percentile) {
    return ((Long) results.get(Math.max((int) Math.ceil((percentile / 100) * results.size()) - 1, 0))).longValue();
  }
  /**
   * Runs entirely on the background executor. The key is attached before the source name is read,
   * and fresh metadata then replaces any the writer had.
   */
  public final void sendEvent(LogEventWriter writer, ModelKey key, String moduleName) {
    Executors.getBackground().execute(new Runnable() {
      @Override
      public void run() {
        writer.withEventKey(key);
        String sourceName = writer.getSourceName();
        EventMetadataBuilder metadata = new EventMetadataBuilder();
        metadata.setPackageName(packageName);
        metadata.setAppVersion(appVersion);
        metadata.setLocales(MlLatencyLogger.getLocaleInfo());
        metadata.setEnabled(Boolean.TRUE);
        metadata.setSourceName(sourceName);
        metadata.setModuleName(moduleName);
        // If the source task has not succeeded yet, getSource is called directly on this thread.
        metadata.setSource(sourceTask.isSuccessful() ? (String) sourceTask.getResult() : sourceProvider.getSource());
        metadata.setVersion(10);
        metadata.setDynamiteVersion(dynamiteVersion);
        writer.withMetadata(metadata);
        eventSender.send(writer);
      }
    });
  }
}
