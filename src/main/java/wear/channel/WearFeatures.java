/*
 * Declares named, versioned Play services Feature constants for wearable APIs and collects every
 * one of them into a single array.
 */
package wear.channel;

import com.google.android.gms.common.Feature;

/**
 * Abstract and made only of static constants, so it is used through its fields rather than through
 * instances.
 */
public abstract class WearFeatures {

    /**
     * Feature takes a name and a version number; most entries are at version 1, while app_client
     * is at 4 and wear_consent is at 2.
     */
    public static final Feature APP_CLIENT_FEATURE = new Feature("app_client", 4L);
    public static final Feature CARRIER_AUTH_FEATURE = new Feature("carrier_auth", 1L);
    public static final Feature WEAR3_OEM_COMPANION_FEATURE = new Feature("wear3_oem_companion", 1L);
    public static final Feature WEAR_CONSENT_FEATURE = new Feature("wear_consent", 2L);
    public static final Feature WEAR_CONSENT_RECORD_OPTIN_FEATURE = new Feature("wear_consent_recordoptin", 1L);
    public static final Feature WEAR_CONSENT_SUPERVISED_FEATURE = new Feature("wear_consent_supervised", 1L);
    public static final Feature WEAR_FAST_PAIR_ACCOUNT_KEY_SYNC_FEATURE = new Feature("wear_fast_pair_account_key_sync", 1L);
    public static final Feature WEAR_GET_RELATED_CONFIGS_FEATURE = new Feature("wear_get_related_configs", 1L);
    public static final Feature WEAR_GET_NODE_ID_FEATURE = new Feature("wear_get_node_id", 1L);
    public static final Feature WEAR_RETRY_CONNECTION_FEATURE = new Feature("wear_retry_connection", 1L);
    public static final Feature WEAR_SET_CLOUD_SYNC_SETTING_BY_NODE_FEATURE = new Feature("wear_set_cloud_sync_setting_by_node", 1L);
    public static final Feature WEAR_UPDATE_CONFIG_FEATURE = new Feature("wear_update_config", 1L);
    public static final Feature
        WEAR_UPDATE_CONNECTION_RETRY_STRATEGY_FEATURE = new Feature("wear_update_connection_retry_strategy", 1L);
    public static final Feature WEARABLE_SERVICES_FEATURE = new Feature("wearable_services", 1L);

    /**
     * Each constant appears here once, in declaration order, so a new constant is included only if
     * it is also added to this list.
     */
    public static final Feature[] ALL_FEATURES = {
        APP_CLIENT_FEATURE,
        CARRIER_AUTH_FEATURE,
        WEAR3_OEM_COMPANION_FEATURE,
        WEAR_CONSENT_FEATURE,
        WEAR_CONSENT_RECORD_OPTIN_FEATURE,
        WEAR_CONSENT_SUPERVISED_FEATURE,
        WEAR_FAST_PAIR_ACCOUNT_KEY_SYNC_FEATURE,
        WEAR_GET_RELATED_CONFIGS_FEATURE,
        WEAR_GET_NODE_ID_FEATURE,
        WEAR_RETRY_CONNECTION_FEATURE,
        WEAR_SET_CLOUD_SYNC_SETTING_BY_NODE_FEATURE,
        WEAR_UPDATE_CONFIG_FEATURE,
        WEAR_UPDATE_CONNECTION_RETRY_STRATEGY_FEATURE,
        WEARABLE_SERVICES_FEATURE,
    };
}
