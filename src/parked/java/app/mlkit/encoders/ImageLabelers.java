/*
 * Lazily creates a single factory and hands out loggers keyed by sender config. Both methods are
 * synchronized, so the factory is created at most once.
 */
package app.mlkit.encoders;

public abstract class ImageLabelers {
    private static ImageLabelerFactory instance;

    public static synchronized MlLatencyLogger getLabelerForModelName(String targetModelName) {
        return getLabeler(SenderConfig.builder(targetModelName).build());
    }

    public static synchronized MlLatencyLogger getLabeler(SenderConfig config) {
        if (instance == null) {
            instance = new ImageLabelerFactory(null);
        }
        return (MlLatencyLogger) instance.OooO0O0(config);
    }
}
