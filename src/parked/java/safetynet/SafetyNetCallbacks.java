/*
 * Lists the callbacks a SafetyNet callback object receives. SafetyNetCallbackStub maps each
 * transaction code to one of these methods and decodes its arguments.
 */
package safetynet;

import android.os.IInterface;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.safetynet.SafeBrowsingData;
import com.google.android.gms.safetynet.zza;
import com.google.android.gms.safetynet.zzd;
import com.google.android.gms.safetynet.zzf;
import com.google.android.gms.safetynet.zzh;

public interface SafetyNetCallbacks extends IInterface {

  /**
   * Called for code 1; AttestCallback implements it to finish an attestation task.
   */
  void onAttestationResult(Status status, zza response);

  void onStringResult(String jws);

  /**
   * Called for code 16, with the arguments read in parameter order.
   */
  void onUrlThreatResult(Status status, String str, int errorCode);

  void onStatusResult(Status status);

  void onLookupResult(Status status, zzf response);

  void onHarmfulAppsResult(Status status, zzd response);

  void onSafeBrowsingResult(Status status, SafeBrowsingData response);

  void onVerifyAppsResult(Status status, boolean verifyAppsUserResponse);

  void onBooleanResult(Status status, boolean b);

  void onRecaptchaResult(Status status, zzh response);
}
