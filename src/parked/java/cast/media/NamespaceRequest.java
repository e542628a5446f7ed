/*
 * Remote call step built by CastApiClient.subscribeNamespaces that sends its namespaces to
 * CastService.subscribe. A SubscribeResultCallback then completes the task with the returned
 * Bundle.
 */
package cast.media;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class NamespaceRequest implements com.google.android.gms.common.api.internal.OooOOo0_2 {
  public final CastApiClient service;
  public final String[] namespaces;

  public NamespaceRequest(CastApiClient service, String[] namespaces) {
    this.service = service;
    this.namespaces = namespaces;
  }

  @Override
  public void accept(Object client, Object taskSource) {
    // These casts throw ClassCastException unless the caller passes a CastClient and a
    // TaskCompletionSource.
    CastClient castClient = (CastClient) client;
    TaskCompletionSource source = (TaskCompletionSource) taskSource;
    SubscribeResultCallback callback = new SubscribeResultCallback(service, source);
    CastService castService = (CastService) castClient.getService();
    castService.subscribe(callback, namespaces);
  }
}
