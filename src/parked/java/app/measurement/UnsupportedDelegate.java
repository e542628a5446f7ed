/*
 * A component whose onInitialize always returns false and whose static unsupported method always
 * throws SecurityException, ignoring both of its arguments.
 */
package app.measurement;

public final class UnsupportedDelegate extends InitializableComponent2 {
    public UnsupportedDelegate(AppContext appContext) {
        super(appContext);
    }

    public static final String unsupported(String first, String second) {
        throw new SecurityException("This implementation should not be used.");
    }

    @Override
    public final boolean onInitialize() {
        return false;
    }
}
