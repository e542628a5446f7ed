/*
 * Runs submitted tasks on the thread of the Looper given at construction, posting each one to a
 * Handler bound to that Looper so they run one at a time in posting order.
 */
package app.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import app.handler.LooperHandler;

/**
 * An Executor that posts tasks to a Handler on the given Looper.
 */
public class MainThreadExecutor implements Executor {
    public final Handler handler;

    /** Creates a new MainThreadExecutor. */
    public MainThreadExecutor(Looper looper) {
        this.handler = new LooperHandler(looper);
    }

    @Override
    public final void execute(Runnable command) {
        handler.post(command);
    }
}
