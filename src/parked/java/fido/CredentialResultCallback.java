/*
 * Receives the service's status and pending intent for a credential request. It forwards both to
 * TaskUtil.OooO0O0 together with the task source that CredentialCreateCallback.accept supplied.
 */
package fido;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

import codec.StatusCallbackBase;

public final class CredentialResultCallback extends StatusCallbackBase {

  public final TaskCompletionSource taskSource;

  public CredentialResultCallback(FidoClient client,
      TaskCompletionSource taskSource) {
    super();
    this.taskSource = taskSource;
  }

  @Override
  public final void onResult(Status status, PendingIntent intent) {
    TaskUtil.OooO0O0(status, intent, this.taskSource);
  }
}
