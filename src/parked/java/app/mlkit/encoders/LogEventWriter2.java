/*
 * Builds a log event around a details builder and serializes it to JSON or proto bytes. The static
 * factories fix the event code, and the with- methods attach a model key and a metadata builder.
 * toBytes stamps that metadata into the event before encoding with the shared
 * LogEventEncoderConfig.
 */
package app.mlkit.encoders;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

import java.io.UnsupportedEncodingException;

public final class LogEventWriter2 implements LogEventWriter {
  private final int eventCode;
  private final LogEventDetailsBuilder event;
  private EventMetadataBuilder metadata;

  private LogEventWriter2(LogEventDetailsBuilder event, int code) {
    this.metadata = new EventMetadataBuilder();
    this.event = event;
    Singleton.getInstance();
    eventCode = code;
  }

  public static LogEventWriter forEvent(LogEventDetailsBuilder event) {
    return new LogEventWriter2(event, 0);
  }

  /**
   * Stores event code 1 whatever value is passed as code.
   */
  public static LogEventWriter forEventWithCode(LogEventDetailsBuilder event, int code) {
    return new LogEventWriter2(event, 1);
  }

  @Override
  public final byte[] toBytes(final int mode, final boolean shouldIgnore) {
    // mode ^ 1 equals 1 only when mode is 0, so the flag is true for mode 0 (0^1=1) and false for
    // mode 1 (1^1=0) or mode 2 (2^1=3).
    metadata.setJsonFormat(1 == (mode ^ 1));
    metadata.setSecondaryFlag(false);
    event.setMetadata(metadata.build());
    try {
      Singleton.getInstance();
      if (mode == 0) {
        LogEvent logEvent = event.build();
        return new JsonDataEncoderBuilder()
                .configureWith(LogEventEncoderConfig.CONFIG)
                .ignoreNullValues(true).
                build().
                encode(logEvent)
                .getBytes("utf-8");
      } else {
        LogEvent logEvent = event.build();
        ProtoEncoderBuilder encoderBuilder = new ProtoEncoderBuilder();
        LogEventEncoderConfig.CONFIG.configure(encoderBuilder);
        return encoderBuilder.build().encode(logEvent);
      }
    } catch (UnsupportedEncodingException e) {
      // Only getBytes("utf-8") throws this, and UTF-8 is a charset every Java platform must
      // support.
      throw new UnsupportedOperationException("Failed to covert logging to UTF-8 byte array", e);
    }
  }

  @Override
  public final LogEventWriter withEventKey(ModelKey key) {
    event.setModelKey(key);
    return this;
  }

  @Override
  public final LogEventWriter withMetadata(EventMetadataBuilder metadata) {
    this.metadata = metadata;
    return this;
  }

  @Override
  public final int getEventCode() {
    return eventCode;
  }

  @Override
  public final String getSourceName() {
    // Builds the event on each call to read its model info; missing model info or a null or empty
    // name yields "NA".
    ModelInfo modelInfo = event.build().getModelInfo();
    return modelInfo == null || StringUtil.isNullOrEmpty(modelInfo.getName())
            ? "NA"
            : (String) Preconditions.checkNotNull(modelInfo.getName());
  }
}
