/*
 * Callback that SubscribeNamespacesRequest gives to CastService.subscribeNamespaces. onResult sets
 * the Bundle as the task's result.
 */
package cast.media;

import android.os.Bundle;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class BundleResultCallback extends DownloadManager {
  public final TaskCompletionSource taskSource;

  public BundleResultCallback(CastApiClient service, TaskCompletionSource source) {
    this.taskSource = source;
  }

  @Override
  public void onResult(Bundle result) {
    taskSource.setResult(result);
  }
}
