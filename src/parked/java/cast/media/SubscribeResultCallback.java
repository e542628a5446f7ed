/*
 * Callback that NamespaceRequest gives to CastService.subscribe. onResult completes the held task
 * with the received Bundle.
 */
package cast.media;

import android.os.Bundle;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class SubscribeResultCallback extends DownloadManager {
  public final TaskCompletionSource taskSource;

  public SubscribeResultCallback(CastApiClient service, TaskCompletionSource source) {
    this.taskSource = source;
  }

  @Override
  public void onResult(Bundle bundle) {
    taskSource.setResult(bundle);
  }
}
