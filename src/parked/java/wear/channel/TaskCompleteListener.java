/*
 * OnCompleteListener that passes a finished Task and its stored response proxy to the static
 * WearableEventDispatcher.onRequestComplete, which links task completion to the pending response.
 */
package wear.channel;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.wearable.RpcResponseCallbackProxy;

public final class TaskCompleteListener implements OnCompleteListener {
    public final WearableEventDispatcher owner;
    public final RpcResponseCallbackProxy result;

    public TaskCompleteListener(WearableEventDispatcher owner,
                                RpcResponseCallbackProxy result, byte[] unused) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void onComplete(Task task) {
        WearableEventDispatcher.onRequestComplete(result, task);
    }
}
