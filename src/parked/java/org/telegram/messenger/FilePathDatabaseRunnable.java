/*
 * Runs a path lookup later by forwarding the database, document id, type, flags, a String array,
 * dialog id and a CountDownLatch to FilePathDatabase.lookupPath.
 */
package org.telegram.messenger;

import java.util.concurrent.CountDownLatch;

public final class FilePathDatabaseRunnable implements Runnable {
    public final FilePathDatabase database;
    public final long documentId;
    public final int type;
    public final int flags;
    /**
     * Because this is an array, elements written into it are visible to any caller holding the
     * same array.
     */
    public final String[] pathResult;
    public final long dialogId;
    /**
     * The same latch instance is handed on, so a thread waiting on it resumes only once it is
     * counted down elsewhere.
     */
    public final CountDownLatch latch;

    public FilePathDatabaseRunnable(FilePathDatabase database, long documentId, int type, int flags, String[] pathResult, long dialogId, CountDownLatch latch) {
        this.database = database;
        this.documentId = documentId;
        this.type = type;
        this.flags = flags;
        this.pathResult = pathResult;
        this.dialogId = dialogId;
        this.latch = latch;
    }

    @Override
    public final void run() {
        FilePathDatabase.lookupPath(this.database, this.documentId, this.type, this.flags, this.pathResult, this.dialogId, this.latch);
    }
}
