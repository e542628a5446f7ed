/*
 * Adapts a pending API result into a Task. Each helper creates a TaskCompletionSource and hands
 * it, with a result converter, to a StatusResultCallback passed to the pending result. It then
 * returns the task at once, and the task stays pending until that callback completes the source.
 * toTask converts with the given response, and toTaskDefault uses NullResultConverter.
 */
package api.client;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public abstract class TaskApiCalls {
    public static final ApiResult noOpCallback = new EmptyApiResult();

    public interface ApiCall {
        Object run(com.google.android.gms.common.api.OooOO0O result);
    }

    public static Task toTask(com.google.android.gms.common.api.OooO0oO pendingResult, com.google.android.gms.common.api.OooOO0 response) {
        return toTaskWithFunction(pendingResult, new ClientResultConverter(response));
    }

    public static Task toTaskWithFunction(com.google.android.gms.common.api.OooO0oO pendingResult, ApiCall apiCall) {
        ApiResult apiResult = noOpCallback;
        TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        pendingResult.OooO0O0(new StatusResultCallback(pendingResult, taskCompletionSource, apiCall, apiResult));
        return taskCompletionSource.getTask();
    }

    public static Task toTaskDefault(com.google.android.gms.common.api.OooO0oO pendingResult) {
        return toTaskWithFunction(pendingResult, new NullResultConverter());
    }
}
