/*
 * Remote call step that sends its namespaces to CastService.subscribeNamespaces on a connected
 * CastClient. A BundleResultCallback then completes the caller's task with the returned Bundle.
 */
package cast.media;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class SubscribeNamespacesRequest
    implements com.google.android.gms.common.api.internal.OooOOo0_2 {
  public final CastApiClient service;
  public final String[] namespaces;

  public SubscribeNamespacesRequest(CastApiClient service, String[] namespaces) {
    this.service = service;
    this.namespaces = namespaces;
  }

  @Override
  public void accept(Object client, Object taskSource) {
    // These casts throw ClassCastException unless the caller passes a CastClient and a
    // TaskCompletionSource.
    CastClient castClient = (CastClient) client;
    TaskCompletionSource source = (TaskCompletionSource) taskSource;
    BundleResultCallback callback = new BundleResultCallback(service, source);
    CastService castService = (CastService) castClient.getService();
    castService.subscribeNamespaces(callback, namespaces);
  }
}
