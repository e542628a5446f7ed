/*
 * A callback interface for events, session start and end, and activity stop and start. Each method
 * receives a zzdd origin, and events and activity starts also receive a Bundle of parameters.
 */
package app.measurement;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzdd;

public interface EventListener2 {
  void onEventWithParams(zzdd eventOrigin, Bundle params);

  void onSessionStart(zzdd eventOrigin);

  void onSessionEnd(zzdd eventOrigin);

  void onActivityStopped(zzdd eventOrigin);

  void onActivityStartedWithParams(zzdd eventOrigin, Bundle params);
}
