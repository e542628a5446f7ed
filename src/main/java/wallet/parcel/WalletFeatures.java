/*
 * Declares the named, versioned Feature descriptors of the wallet API and collects them in one
 * array.
 */
package wallet.parcel;

import com.google.android.gms.common.Feature;

public abstract class WalletFeatures
{

    public static final Feature allFeatures[];
    /**
     * These two are initialized before the static block runs, because static initializers execute
     * in textual order. They are therefore non-null when allFeatures is built.
     */
    public static final Feature biometricAuthKeysFeature = new Feature("wallet_biometric_auth_keys", 1L);
    public static final Feature buyFlowInitFeature = new Feature("wallet_1p_initialize_buyflow", 1L);
    public static final Feature cardRecognitionIntentFeature;
    public static final Feature paymentDynamicUpdateFeature;
    public static final Feature setupWizardIntentFeature;
    public static final Feature walletFeature;
    public static final Feature warmUpUiFeature;

    static 
    {
        walletFeature = new Feature("wallet", 1L);
        cardRecognitionIntentFeature = new Feature("wallet_get_payment_card_recognition_intent", 1L);
        // The second argument is the feature version; payment dynamic update is at 2 rather than
        // 1.
        paymentDynamicUpdateFeature = new Feature("wallet_payment_dynamic_update", 2L);
        warmUpUiFeature = new Feature("wallet_warm_up_ui_process", 1L);
        setupWizardIntentFeature = new Feature("wallet_get_setup_wizard_intent", 4L);
        // Array order differs from declaration order, and each descriptor appears exactly once.
        allFeatures = (new Feature[] {
            walletFeature, biometricAuthKeysFeature, paymentDynamicUpdateFeature, buyFlowInitFeature, warmUpUiFeature, setupWizardIntentFeature, cardRecognitionIntentFeature
        });
    }
}
