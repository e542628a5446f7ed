/*
 * Immutable result of a Cast application call. It holds a Status, ApplicationMetadata, a session
 * id, a status string and a flag, and exposes them through the CastApi.CastSessionOptions getters.
 */
package cast.media;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.common.api.Status;

import cast.CastApi;

public final class ApplicationResult implements CastApi.CastSessionOptions {
  public final Status status;
  public final ApplicationMetadata applicationMetadata;
  public final String sessionId;
  public final String applicationStatus;
  public final boolean wasLaunched;

  public ApplicationResult(
      Status status,
      ApplicationMetadata applicationMetadata,
      String sessionId,
      String applicationStatus,
      boolean wasLaunched) {
    this.status = status;
    this.applicationMetadata = applicationMetadata;
    this.sessionId = sessionId;
    this.applicationStatus = applicationStatus;
    this.wasLaunched = wasLaunched;
  }

  @Override
  public Status getStatus() {
    return status;
  }

  /**
   * Returns the applicationStatus string that was given to the constructor.
   */
  @Override
  public String getApplicationName() {
    return applicationStatus;
  }

  /**
   * Returns the wasLaunched flag that was given to the constructor.
   */
  @Override
  public boolean isApplicationStopped() {
    return wasLaunched;
  }

  @Override
  public String getSessionIdentifier() {
    return sessionId;
  }

  @Override
  public ApplicationMetadata getApplicationMetadata() {
    return applicationMetadata;
  }
}
