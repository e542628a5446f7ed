/*
 * Declares the three result callbacks that FpnvCallbacksStub dispatches for codes 4, 3 and 5. Each
 * receives a Status, a result object and an ApiMetadata, and any of them may be null.
 */
package app.lantetra.internal;

import android.os.IInterface;

import com.google.android.gms.common.api.ApiMetadata;
import com.google.android.gms.common.api.Status;
import com.google.firebase.pnv.c;
import com.google.firebase.pnv.j0;
import com.google.firebase.pnv.m0;

/**
 * The remote callback interface for the FPNV API.
 */
public interface FpnvCallbacks extends IInterface {

  void onTokenResult(Status status, c consentScreen, ApiMetadata id);

  void onInfoListResult(Status status, j0 verificationSupportResponse, ApiMetadata id);

  void onPhoneResult(Status status, m0 phoneResponse, ApiMetadata id);
}
