/*
 * Consumes Path values by handing each one, with the stored directory, to
 * ImageLoader.handleCachedPath. andThen just delegates to Consumer's default.
 */
package org.telegram.messenger;


import java.io.File;
import java.nio.file.Path;
import java.util.function.Consumer;

public final class ImageFileConsumer implements Consumer {
    public final File directory;

    public ImageFileConsumer(File file) {
        this.directory = file;
    }

    public Consumer andThen(Consumer consumer) {
        return Consumer.super.andThen(consumer);
    }

    @Override
    public final void accept(Object obj) {
        // The raw Consumer takes Object, so a non-Path argument throws ClassCastException.
        ImageLoader.handleCachedPath(this.directory, (Path) obj);
    }
}
