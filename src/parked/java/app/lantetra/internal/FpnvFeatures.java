package app.lantetra.internal;

import com.google.android.gms.common.Feature;

/**
 * Features of the Fpnv API.
 */
public abstract class FpnvFeatures {

  /**
   * Exchange a digital credential response for a verified phone number API.
   */
  public static final Feature EXCHANGE_CREDENTIAL_FEATURE =
          new Feature("fpnv_exchange_credential_response_for_phone_number_api", 1, true);

  /**
   * Get a digital credential payload API.
   */
  public static final Feature DIGITAL_CREDENTIAL_PAYLOAD_FEATURE =
          new Feature("fpnv_get_digital_credential_payload_api", 1, true);

  /**
   * Get a verification support info API.
   */
  public static final Feature VERIFICATION_SUPPORT_FEATURE =
          new Feature("fpnv_get_verification_support_info", 1, true);

  /**
   * Test sessions.
   */
  public static final Feature TEST_SESSIONS_FEATURE =
          new Feature("fpnv_test_sessions", 1, true);

  /**
   * An array of all the supported features.
   */
  public static final Feature[] ALL_FEATURES = new Feature[]{
          EXCHANGE_CREDENTIAL_FEATURE,
          new Feature("fpnv_get_consent_screen_intent", 1, true),
          DIGITAL_CREDENTIAL_PAYLOAD_FEATURE,
          VERIFICATION_SUPPORT_FEATURE,
          TEST_SESSIONS_FEATURE,
          new Feature("fpnv_verify_phone_number", 1, true),
  };
}
