/*
 * Callback that UnsubscribeNamespacesRequest gives to CastService.unsubscribeNamespaces. onResult
 * sets the Bundle as the task's result.
 */
package cast.media;

import android.os.Bundle;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class UnsubscribeResultCallback extends DownloadManager {
  public final TaskCompletionSource taskSource;

  public UnsubscribeResultCallback(CastApiClient service, TaskCompletionSource source) {
    this.taskSource = source;
  }

  @Override
  public void onResult(Bundle result) {
    taskSource.setResult(result);
  }
}
