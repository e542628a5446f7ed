/*
 * Applies FilesMigrationService.migrateEntry to each Path it consumes, passing along the service
 * and directory fixed at construction. This shape suits Consumer-taking calls such as
 * Stream.forEach over a directory listing.
 */
package org.telegram.messenger;


import java.io.File;
import java.nio.file.Path;
import java.util.function.Consumer;

public final class MigrationPathConsumer implements Consumer {
    public final FilesMigrationService service;
    public final File directory;

    public MigrationPathConsumer(FilesMigrationService filesMigrationService, File file) {
        this.service = filesMigrationService;
        this.directory = file;
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }

    @Override
    public final void accept(Object obj) {
        // The raw Consumer takes Object, so anything other than a Path makes this cast throw
        // ClassCastException.
        FilesMigrationService.migrateEntry(this.service, this.directory, (Path) obj);
    }
}
