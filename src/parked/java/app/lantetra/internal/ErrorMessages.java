/*
 * Maps Fpnv status codes 55501 through 55509 to fixed English messages, reached through one shared
 * instance. Any other code, including zero or a negative value, gets the generic unexpected-error
 * text.
 */
package app.lantetra.internal;

import com.google.android.gms.common.api.OooO0O0_2;

/**
 * Provides human-readable error messages for Fpnv error codes.
 */
public final class ErrorMessages extends OooO0O0_2 {

  /**
   * Holds no state, so this one instance serves every caller of getErrorMessage.
   */
  public static final ErrorMessages INSTANCE = new ErrorMessages();

  /** Returns a human readable error message for a given error code. */
  public final String getErrorMessage(int code) {
    return switch (code) {
            case 55501 -> "The carrier associated with this SIM is not supported.";
            case 55502 -> "Invalid digital credential response.";
            case 55503 -> "Integrity check failed in an unexpected place.";
            case 55504 ->
                    "Preflight check failed - we could not mint a digital credentials request on the server.";
            case 55505 ->
                    "The API is not supported - this API with the specified parameters is not intended to be called at this time.";
            case 55506 -> "The Android Credential Manager has failed unexpectedly.";
            case 55507 -> "Invalid test number ID(s) - might be empty, expired or duplicated.";
            case 55508 ->
                    "Test session already enabled - `enableTestSession` should only be called once.";
            case 55509 -> "An Activity context is required to call this API.";
            // Reached for every code outside the nine listed, for example 55500, 55510 or 0.
            default -> "An unexpected error has occurred.";
        };
  }
}
