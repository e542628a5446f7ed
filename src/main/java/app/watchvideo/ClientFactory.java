/*
 * Shared singleton that turns a watch-video config into SearchFilters through
 * SearchFilters.factory.
 */
package app.watchvideo;

public final class ClientFactory {

    public static final ClientFactory instance = new ClientFactory();

    public final SearchFilters create(WatchVideoConfigInput config) {
        return SearchFilters.Companion.fromSettings(config);
    }
}
