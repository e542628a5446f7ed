/*
 * Runnable that, when run, fails a pending TaskCompletionSource with IOException("TIMEOUT").
 */
package app.rpc;

import android.util.Log;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;

public final class RpcTimeoutTask implements Runnable {
    public final TaskCompletionSource completionSource;

    public RpcTimeoutTask(TaskCompletionSource taskCompletionSource) {
        this.completionSource = taskCompletionSource;
    }

    @Override
    public final void run() {
        // trySetException returns false if the task already completed, so a response that arrived
        // first wins and no warning is logged.
        if (this.completionSource.trySetException(new IOException("TIMEOUT"))) {
            Log.w("Rpc", "No response");
        }
    }
}
