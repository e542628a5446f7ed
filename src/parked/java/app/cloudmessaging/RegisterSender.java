/*
 * A single-method interface: send takes a RegisterRequest and returns a Task.
 */
package app.cloudmessaging;

import com.google.android.gms.cloudmessaging.RegisterRequest;
import com.google.android.gms.tasks.Task;

/**
 * Sends register requests.
 */
public interface RegisterSender {
    Task send(RegisterRequest registerRequest);
}
