/*
 * Keeps the ExecutorProvider in use, starting with the default; the volatile field makes a
 * replacement visible to all threads.
 */
package app.rpc;

public abstract class ExecutorProviderHolder {
    public static final ExecutorProvider DEFAULT_PROVIDER = new DefaultExecutorProvider(null);
    public static volatile ExecutorProvider provider = DEFAULT_PROVIDER;

    public static ExecutorProvider getProvider() {
        return provider;
    }
}
