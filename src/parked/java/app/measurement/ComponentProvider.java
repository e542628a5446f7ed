/*
 * Lists the event store, metadata store, logger, settings and Android context that a component can
 * be asked for.
 */
package app.measurement;

import android.content.Context;

import config.Settings;

public interface ComponentProvider {
    EventStore getEventStore();

    MetadataStore getMetadataStore();

    EventLogger getLogger();

    Settings getSettings();

    Context getContext();
}
