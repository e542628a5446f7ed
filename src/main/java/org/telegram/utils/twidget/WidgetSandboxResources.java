/*
 * What widget sessions share: the executor their sessions start and end on, off the main thread,
 * and the folder the sandbox keeps its files in (made on first use).
 */
package org.telegram.utils.twidget;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class WidgetSandboxResources {

    static final ExecutorService IO = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "WidgetSandboxIO");
        thread.setDaemon(true);
        return thread;
    });

    private WidgetSandboxResources() {}

    static synchronized File prepare(Context context) throws IOException {
        File directory = new File(context.getFilesDir(), "twidget");
        if (!directory.isDirectory() && !directory.mkdirs()) throw new IOException("can't make " + directory);
        return directory;
    }
}
