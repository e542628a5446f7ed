package org.telegram.messenger;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_account;

import java.util.ArrayList;

/**
 * One account's contacts side: here the account's privacy rules, kept per rules type as the server
 * last reported them. loadPrivacySettings asks the server (account.getPrivacy) for every type not
 * yet known; setPrivacyRules stores rules that an account.setPrivacy answer carried. Each change is
 * announced with NotificationCenter.privacyRulesUpdated.
 */
public class ContactsController extends BaseController {

    public static final int PRIVACY_RULES_TYPE_LASTSEEN = 0;
    public static final int PRIVACY_RULES_TYPE_INVITE = 1;
    public static final int PRIVACY_RULES_TYPE_CALLS = 2;
    public static final int PRIVACY_RULES_TYPE_P2P = 3;
    public static final int PRIVACY_RULES_TYPE_PHOTO = 4;
    public static final int PRIVACY_RULES_TYPE_FORWARDS = 5;
    public static final int PRIVACY_RULES_TYPE_PHONE = 6;
    public static final int PRIVACY_RULES_TYPE_ADDED_BY_PHONE = 7;
    public static final int PRIVACY_RULES_TYPE_VOICE_MESSAGES = 8;
    public static final int PRIVACY_RULES_TYPE_COUNT = 9;

    /** Per rules type: 0 not loaded, 1 request on the way, 2 known. Touched on the UI thread only. */
    private final int[] loadingPrivacyInfo = new int[PRIVACY_RULES_TYPE_COUNT];
    @SuppressWarnings("unchecked")
    private final ArrayList<TLRPC.PrivacyRule>[] privacyRules = new ArrayList[PRIVACY_RULES_TYPE_COUNT];
    private TLRPC.GlobalPrivacySettings globalPrivacySettings;
    private boolean loadingGlobalSettings;

    private static final ContactsController[] Instance = new ContactsController[UserConfig.MAX_ACCOUNT_COUNT];

    public static ContactsController getInstance(int num) {
        ContactsController localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (ContactsController.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new ContactsController(num);
                }
            }
        }
        return localInstance;
    }

    public ContactsController(int instance) {
        super(instance);
    }

    /** The server key for a rules type (an unknown type falls back to added-by-phone). */
    private static TLRPC.InputPrivacyKey getInputPrivacyKey(int type) {
        switch (type) {
            case PRIVACY_RULES_TYPE_LASTSEEN:
                return new TLRPC.TL_inputPrivacyKeyStatusTimestamp();
            case PRIVACY_RULES_TYPE_INVITE:
                return new TLRPC.TL_inputPrivacyKeyChatInvite();
            case PRIVACY_RULES_TYPE_CALLS:
                return new TLRPC.TL_inputPrivacyKeyPhoneCall();
            case PRIVACY_RULES_TYPE_P2P:
                return new TLRPC.TL_inputPrivacyKeyPhoneP2P();
            case PRIVACY_RULES_TYPE_PHOTO:
                return new TLRPC.TL_inputPrivacyKeyProfilePhoto();
            case PRIVACY_RULES_TYPE_FORWARDS:
                return new TLRPC.TL_inputPrivacyKeyForwards();
            case PRIVACY_RULES_TYPE_PHONE:
                return new TLRPC.TL_inputPrivacyKeyPhoneNumber();
            case PRIVACY_RULES_TYPE_VOICE_MESSAGES:
                return new TLRPC.TL_inputPrivacyKeyVoiceMessages();
            case PRIVACY_RULES_TYPE_ADDED_BY_PHONE:
            default:
                return new TLRPC.TL_inputPrivacyKeyAddedByPhone();
        }
    }

    /**
     * Asks the server for the rules of every type that is neither known nor being asked for, and
     * for the global privacy settings. A failed request leaves its part unknown, so a later call
     * asks again.
     */
    public void loadPrivacySettings() {
        loadGlobalPrivacySetting();
        for (int a = 0; a < PRIVACY_RULES_TYPE_COUNT; a++) {
            if (loadingPrivacyInfo[a] != 0) {
                continue;
            }
            loadingPrivacyInfo[a] = 1;
            final int num = a;
            TLRPC.TL_account_getPrivacy req = new TLRPC.TL_account_getPrivacy();
            req.key = getInputPrivacyKey(num);
            ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                if (error == null && response instanceof TLRPC.TL_account_privacyRules) {
                    TLRPC.TL_account_privacyRules rules = (TLRPC.TL_account_privacyRules) response;
                    getMessagesController().putUsers(rules.users, false);
                    getMessagesController().putChats(rules.chats, false);
                    privacyRules[num] = rules.rules;
                    loadingPrivacyInfo[num] = 2;
                } else {
                    loadingPrivacyInfo[num] = 0;
                }
                getNotificationCenter().postNotificationName(NotificationCenter.privacyRulesUpdated);
            }));
        }
    }

    /** True while the rules of this type are not known yet (never loaded, on the way, or failed). */
    public boolean getLoadingPrivacyInfo(int type) {
        return loadingPrivacyInfo[type] != 2;
    }

    /** The last known rules of this type, or null before they are known. */
    public ArrayList<TLRPC.PrivacyRule> getPrivacyRules(int type) {
        return privacyRules[type];
    }

    /** Keeps rules the server returned for this type (for example in an account.setPrivacy answer). */
    public void setPrivacyRules(ArrayList<TLRPC.PrivacyRule> rules, int type) {
        privacyRules[type] = rules;
        loadingPrivacyInfo[type] = 2;
        getNotificationCenter().postNotificationName(NotificationCenter.privacyRulesUpdated);
    }

    /** Asks the server for the global privacy settings unless they are known or on the way. */
    public void loadGlobalPrivacySetting() {
        if (globalPrivacySettings != null || loadingGlobalSettings) {
            return;
        }
        loadingGlobalSettings = true;
        ConnectionsManager.getInstance(currentAccount).sendRequest(new TL_account.getGlobalPrivacySettings(), (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            loadingGlobalSettings = false;
            if (response instanceof TLRPC.GlobalPrivacySettings) {
                globalPrivacySettings = (TLRPC.GlobalPrivacySettings) response;
                getNotificationCenter().postNotificationName(NotificationCenter.privacyRulesUpdated);
            }
        }));
    }

    /** The account's global privacy settings as last known, or null before they are known. */
    public TLRPC.GlobalPrivacySettings getGlobalPrivacySettings() {
        return globalPrivacySettings;
    }
}
