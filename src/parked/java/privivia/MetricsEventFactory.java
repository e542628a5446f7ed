/*
 * Supplies a bare metrics event of type TYPE_THIN with no details. SubjectSegmenter passes the
 * shared INSTANCE when logging a close, and each create call builds a new event.
 */
package privivia;

import app.metrics.events.MetricsEvent;
import app.metrics.events.MetricsEventBuilder;
import app.metrics.events.MetricsEventSupplier;
import app.metrics.events.MetricsEventType;
import app.metrics.events.MetricsEventWrapper;

public final class MetricsEventFactory implements MetricsEventSupplier {
  public static final MetricsEventFactory INSTANCE = new MetricsEventFactory();


  @Override
  public final MetricsEvent create() {
    MetricsEventBuilder builder = new MetricsEventBuilder();
    builder.setType(MetricsEventType.TYPE_THIN);
    return MetricsEventWrapper.wrap(builder);
  }
}
