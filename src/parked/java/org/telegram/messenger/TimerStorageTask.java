/*
 * Bundles a storage instance, a timer and its task with thirteen dialog and message values in a
 * Runnable. run hands all sixteen, unchanged and in order, to
 * MessagesStorage.handleTimerStorageTask.
 */
package org.telegram.messenger;

public final class TimerStorageTask implements Runnable {
    public final MessagesStorage storage;
    public final Timer.Task timerTask;
    public final Timer timer;
    public final long dialogId;
    public final long messageId;
    public final int count;
    public final int flags;
    public final int type;
    public final int offset;
    public final int limit;
    public final int state;
    public final int folderId;
    public final long date;
    public final int unread;
    public final boolean silent;
    public final boolean force;

    public TimerStorageTask(MessagesStorage storage, Timer.Task timerTask, Timer timer, long dialogId, long messageId, int count, int flags, int type, int offset, int limit, int state, int folderId, long date, int unread, boolean silent, boolean force) {
        this.storage = storage;
        this.timerTask = timerTask;
        this.timer = timer;
        this.dialogId = dialogId;
        this.messageId = messageId;
        this.count = count;
        this.flags = flags;
        this.type = type;
        this.offset = offset;
        this.limit = limit;
        this.state = state;
        this.folderId = folderId;
        this.date = date;
        this.unread = unread;
        this.silent = silent;
        this.force = force;
    }

    /**
     * Consecutive ints (count, flags, type, offset, limit, state, folderId) share a type, so their
     * positions must match the target signature exactly.
     */
    @Override
    public final void run() {
        MessagesStorage.handleTimerStorageTask(storage, timerTask, timer, dialogId, messageId, count, flags, type, offset, limit, state, folderId, date, unread, silent, force);
    }
}
