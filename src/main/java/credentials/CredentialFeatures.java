/*
 * Declares one Feature constant for each credential capability, each with a name and a version
 * number, and gathers all of them in ALL_FEATURES. Most entries are version 1. The clear-registry
 * entry is at 2, and credential creation and the device-setup transfer features are at 3.
 */
package credentials;

import com.google.android.gms.common.Feature;

/**
 * Feature names.
 */
public abstract class CredentialFeatures {
    public static final Feature GET_CREDENTIAL =
            new Feature("GET_CREDENTIAL", 1);
    public static final Feature CREDENTIAL_REGISTRY =
            new Feature("CREDENTIAL_REGISTRY", 1);
    /**
     * Version 2, unlike the neighbouring registry and clear entries at 1.
     */
    public static final Feature CLEAR_REGISTRY =
            new Feature("CLEAR_REGISTRY", 2);
    public static final Feature CLEAR_CREATION_OPTIONS =
            new Feature("CLEAR_CREATION_OPTIONS", 1);
    public static final Feature CLEAR_CREDENTIAL_STATE =
            new Feature("CLEAR_CREDENTIAL_STATE", 1);
    /**
     * Version 3, the same level as the device-setup import, export and transfer-capability
     * features below.
     */
    public static final Feature CREATE_CREDENTIAL =
            new Feature("CREATE_CREDENTIAL", 3);
    public static final Feature REGISTER_CREATION_OPTIONS =
            new Feature("REGISTER_CREATION_OPTIONS", 1);
    public static final Feature REGISTER_EXPORT =
            new Feature("REGISTER_EXPORT", 1);
    public static final Feature IMPORT_CREDENTIALS =
            new Feature("IMPORT_CREDENTIALS", 1);
    public static final Feature SIGNAL_CREDENTIAL_STATE =
            new Feature("SIGNAL_CREDENTIAL_STATE", 1);
    public static final Feature CLEAR_EXPORT =
            new Feature("CLEAR_EXPORT", 1);
    /**
     * Shares version 3 with the other device-setup and transfer entries that follow.
     */
    public static final Feature IMPORT_CREDENTIALS_FOR_DEVICE_SETUP =
            new Feature("IMPORT_CREDENTIALS_FOR_DEVICE_SETUP", 3);
    public static final Feature EXPORT_CREDENTIALS_TO_DEVICE_SETUP =
            new Feature("EXPORT_CREDENTIALS_TO_DEVICE_SETUP", 3);
    public static final Feature GET_CREDENTIAL_TRANSFER_CAPABILITIES =
            new Feature("GET_CREDENTIAL_TRANSFER_CAPABILITIES", 3);

    /**
     * Lists each constant above exactly once, in declaration order. Static fields are initialised
     * in text order, so moving this array above the constants would fill it with nulls. A new
     * Feature must also be added here, or it is left out.
     */
    public static final Feature[] ALL_FEATURES = {
        GET_CREDENTIAL,
        CREDENTIAL_REGISTRY,
        CLEAR_REGISTRY,
        CLEAR_CREATION_OPTIONS,
        CLEAR_CREDENTIAL_STATE,
        CREATE_CREDENTIAL,
        REGISTER_CREATION_OPTIONS,
        REGISTER_EXPORT,
        IMPORT_CREDENTIALS,
        SIGNAL_CREDENTIAL_STATE,
        CLEAR_EXPORT,
        IMPORT_CREDENTIALS_FOR_DEVICE_SETUP,
        EXPORT_CREDENTIALS_TO_DEVICE_SETUP,
        GET_CREDENTIAL_TRANSFER_CAPABILITIES
    };
}
