/*
 * Builds one static Api at class load from a new ClientKey and an FpnvClientBuilder, under the
 * name "Fpnv.API".
 */
package app.lantetra.internal;

import com.google.android.gms.common.api.Api;

/**
 * Holds the Fpnv API definition.
 */
public abstract class FpnvApi {

  /** The Fpnv API. */
  public static final Api FPNV_API;

  static {
    Api.ClientKey clientKey = new Api.ClientKey();

    FpnvClientBuilder clientBuilder = new FpnvClientBuilder();

    FPNV_API = new Api("Fpnv.API", clientBuilder, clientKey);
  }

}
