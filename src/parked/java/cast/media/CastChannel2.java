/*
 * Base for channels bound to one namespace that send through a replaceable MessageSink. Without a
 * sink, text messages are dropped with a warning and request ids fall back to 0.
 */
package cast.media;

/** A cast channel. */
public abstract class CastChannel2 {
  public final Logger2 logger;
  public final String namespace;
  public MessageSink sink;

  public CastChannel2(String namespace, String runnerName, String runnerThreadName) {
    QueueUtils.checkNamespace(namespace);
    this.namespace = namespace;
    this.logger = new Logger2(runnerName, null);
  }

  public abstract void onSinkDetached();

  public final void sendTextMessage(String message, long requestId, String registrationToken) {
    if (sink == null) {
      logger.warn("Attempt to send text message without a sink");
      return;
    }
    sink.sendMessage(namespace, message, requestId, /* registrationToken= */ null);
  }

  /**
   * Setting null detaches the current sink and then calls onSinkDetached. A non-null sink triggers
   * no hook.
   */
  public final void setSink(MessageSink sink) {
    this.sink = sink;
    if (sink == null) {
      onSinkDetached();
    }
  }

  public final long generateRequestId() {
    if (sink == null) {
      logger.warn("Attempt to generate requestId without a sink");
      return 0;
    }
    return sink.nextRequestId();
  }

  public final String getNamespace() {
    return namespace;
  }
}
