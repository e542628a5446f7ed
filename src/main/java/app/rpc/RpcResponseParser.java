/*
 * Continuation that converts a finished task into its Bundle result. When the task failed, it logs
 * the cause at debug level and throws an IOException instead.
 */
package app.rpc;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.io.IOException;

public final class RpcResponseParser implements Continuation {
    /**
     * Stateless, so one shared instance serves every caller.
     */
    public static final RpcResponseParser INSTANCE = new RpcResponseParser();

    private RpcResponseParser() {
    }

    @Override
    public final Object then(Task task) throws IOException {
        if (task.isSuccessful()) {
            return (Bundle) task.getResult();
        }
        // Level 3 is Log.DEBUG, so the message is built only when debug logging is enabled for the
        // "Rpc" tag.
        if (Log.isLoggable("Rpc", 3)) {
            String valueOf = String.valueOf(task.getException());
            // 22 is the length of the "Error making request: " prefix.
            StringBuilder sb = new StringBuilder(valueOf.length() + 22);
            sb.append("Error making request: ");
            sb.append(valueOf);
            Log.d("Rpc", sb.toString());
        }
        // Any failure, whatever its cause, surfaces as SERVICE_NOT_AVAILABLE, with the task's
        // exception kept as the cause.
        throw new IOException("SERVICE_NOT_AVAILABLE", task.getException());
    }
}
