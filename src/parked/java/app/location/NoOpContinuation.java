/*
 * Shared continuation that ignores the finished task and returns null, so a chained Task completes
 * with null regardless of the original result.
 */
package app.location;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public final class NoOpContinuation implements Continuation {
    public static final NoOpContinuation INSTANCE = new NoOpContinuation();

    @Override
    public final Object then(Task task) {
        com.google.android.gms.common.api.OooO00o_2.OooO0oO parser = LocationClient.RESULT_PARSER;
        return null;
    }
}
