/*
 * Remote call step that sends its namespaces to CastService.unsubscribeNamespaces on a connected
 * CastClient. An UnsubscribeResultCallback then completes the caller's task with the returned
 * Bundle.
 */
package cast.media;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class UnsubscribeNamespacesRequest
    implements com.google.android.gms.common.api.internal.OooOOo0_2 {
  public final CastApiClient service;
  public final String[] namespaces;

  public UnsubscribeNamespacesRequest(CastApiClient service, String[] namespaces) {
    this.service = service;
    this.namespaces = namespaces;
  }

  @Override
  public void accept(Object client, Object taskSource) {
    // These casts throw ClassCastException unless the caller passes a CastClient and a
    // TaskCompletionSource.
    CastClient castClient = (CastClient) client;
    TaskCompletionSource source = (TaskCompletionSource) taskSource;
    UnsubscribeResultCallback callback = new UnsubscribeResultCallback(service, source);
    CastService castService = (CastService) castClient.getService();
    castService.unsubscribeNamespaces(callback, namespaces);
  }
}
