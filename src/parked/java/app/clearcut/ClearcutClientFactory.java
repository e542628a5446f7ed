package app.clearcut;

import com.google.android.gms.clearcut.zze;
import com.google.android.gms.common.api.OooO0oO;

/**
 * Hands zze requests to Clearcut.
 */
public interface ClearcutClientFactory
{
  /**
   * Hands over a request.
   *
   * @param logRequest An instance of zze containing the payload.
   * @return The result handle for the request.
   */
  OooO0oO createClient(zze logRequest);
}
