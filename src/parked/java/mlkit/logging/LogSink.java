/*
 * Contract for a sink that reports an event code and a source, takes context and options, and
 * serializes to bytes.
 */
package mlkit.logging;

public interface LogSink {
    int getEventCode();

    byte[] serialize(int i, boolean z);

    LogSink setContext(ServiceInternals serviceInternals);

    LogSink setOptions(OptionsBuilder optionsBuilder);
    String getSource();
}
