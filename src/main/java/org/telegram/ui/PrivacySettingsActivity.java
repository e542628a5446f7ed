/*
 * The privacy and security settings: the security rows (passcode, two-step verification, active
 * sessions) and one row per privacy rule with a summary of who it lets in, each opening the
 * screen that edits it. The rules come from ContactsController, which asks the server for them
 * on create; the list is rebuilt whenever they change.
 */
package org.telegram.ui;

import android.view.View;

import org.telegram.messenger.AccountInstance;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.SharedConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;

import java.util.ArrayList;

public class PrivacySettingsActivity extends UniversalFragment implements NotificationCenter.NotificationCenterDelegate {

    /** formatRulesType results: who the rule lets in. */
    public static final int RULES_EVERYBODY = 0;
    public static final int RULES_NOBODY = 1;
    public static final int RULES_CONTACTS = 2;

    private static final int ID_PASSCODE = 1;
    private static final int ID_TWO_STEP = 2;
    private static final int ID_SESSIONS = 3;
    /** Privacy rows use ID_RULES + the rules type. */
    private static final int ID_RULES = 100;

    private static final int[] RULE_TYPES = {
            ContactsController.PRIVACY_RULES_TYPE_PHONE,
            ContactsController.PRIVACY_RULES_TYPE_LASTSEEN,
            ContactsController.PRIVACY_RULES_TYPE_PHOTO,
            ContactsController.PRIVACY_RULES_TYPE_FORWARDS,
            ContactsController.PRIVACY_RULES_TYPE_CALLS,
            ContactsController.PRIVACY_RULES_TYPE_INVITE,
    };

    private TLRPC.account_Password currentPassword;

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        getContactsController().loadPrivacySettings();
        getNotificationCenter().addObserver(this, NotificationCenter.privacyRulesUpdated);
        getNotificationCenter().addObserver(this, NotificationCenter.didSetOrRemoveTwoStepPassword);
        loadPassword();
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.privacyRulesUpdated);
        getNotificationCenter().removeObserver(this, NotificationCenter.didSetOrRemoveTwoStepPassword);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listView != null) {
            listView.adapter.update(true);
        }
    }

    private void loadPassword() {
        getConnectionsManager().sendRequest(new TLRPC.TL_account_getPassword(), (response, error) -> {
            if (response instanceof TLRPC.account_Password) {
                org.telegram.messenger.AndroidUtilities.runOnUIThread(() -> {
                    currentPassword = (TLRPC.account_Password) response;
                    TwoStepVerificationActivity.initPasswordNewAlgo(currentPassword);
                    if (listView != null) {
                        listView.adapter.update(true);
                    }
                });
            }
        });
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.didSetOrRemoveTwoStepPassword) {
            loadPassword();
        } else if (listView != null) {
            listView.adapter.update(true);
        }
    }

    @Override
    public CharSequence getTitle() {
        return LocaleController.getString(R.string.PrivacySettings);
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        items.add(UItem.asHeader(LocaleController.getString(R.string.SecurityTitle)));
        UItem passcode = UItem.asButton(ID_PASSCODE, LocaleController.getString(R.string.Passcode));
        passcode.subtext = LocaleController.getString(SharedConfig.passcodeHash.isEmpty() ? R.string.PasswordOff : R.string.PasswordOn);
        items.add(passcode);
        UItem twoStep = UItem.asButton(ID_TWO_STEP, LocaleController.getString(R.string.TwoStepVerification));
        if (currentPassword != null) {
            twoStep.subtext = LocaleController.getString(currentPassword.has_password ? R.string.PasswordOn : R.string.PasswordOff);
        }
        items.add(twoStep);
        items.add(UItem.asButton(ID_SESSIONS, LocaleController.getString(R.string.SessionsTitle)));
        items.add(UItem.asShadow(null));

        items.add(UItem.asHeader(LocaleController.getString(R.string.PrivacyTitle)));
        for (int type : RULE_TYPES) {
            UItem row = UItem.asButton(ID_RULES + type, PrivacyControlActivity.getRulesTitle(type));
            row.subtext = formatRulesString(getAccountInstance(), type);
            items.add(row);
        }
        items.add(UItem.asShadow(LocaleController.getString(R.string.PrivacySettingsInfo)));
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
        if (item.id == ID_PASSCODE) {
            presentFragment(PasscodeActivity.determineOpenFragment());
        } else if (item.id == ID_TWO_STEP) {
            if (currentPassword == null) {
                return;
            }
            if (currentPassword.has_password) {
                TwoStepVerificationActivity fragment = new TwoStepVerificationActivity();
                fragment.setPassword(currentPassword);
                presentFragment(fragment);
            } else {
                presentFragment(new TwoStepVerificationSetupActivity(TwoStepVerificationSetupActivity.TYPE_INTRO, currentPassword));
            }
        } else if (item.id == ID_SESSIONS) {
            presentFragment(new SessionsActivity(0));
        } else if (item.id >= ID_RULES) {
            presentFragment(new PrivacyControlActivity(item.id - ID_RULES));
        }
    }

    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        return false;
    }

    /**
     * Who the rules of this type let in: RULES_EVERYBODY, RULES_NOBODY or RULES_CONTACTS, read from
     * the first allow-all, disallow-all or allow-contacts rule (the server applies the first match);
     * with none of them nobody else gets in. -1 while the rules are not known yet.
     */
    public static int formatRulesType(AccountInstance accountInstance, int rulesType) {
        ArrayList<TLRPC.PrivacyRule> rules = accountInstance.getContactsController().getPrivacyRules(rulesType);
        if (rules == null) {
            return -1;
        }
        for (TLRPC.PrivacyRule rule : rules) {
            if (rule instanceof TLRPC.TL_privacyValueAllowAll) {
                return RULES_EVERYBODY;
            } else if (rule instanceof TLRPC.TL_privacyValueDisallowAll) {
                return RULES_NOBODY;
            } else if (rule instanceof TLRPC.TL_privacyValueAllowContacts) {
                return RULES_CONTACTS;
            }
        }
        return RULES_NOBODY;
    }

    /**
     * The summary of the rules of this type: Everybody, My Contacts or Nobody, followed by the
     * number of users excepted either way, as "(-2, +1)"; "Loading…" while they are not known.
     */
    public static String formatRulesString(AccountInstance accountInstance, int rulesType) {
        ArrayList<TLRPC.PrivacyRule> rules = accountInstance.getContactsController().getPrivacyRules(rulesType);
        if (rules == null) {
            return LocaleController.getString(R.string.Loading);
        }
        int plus = 0;
        int minus = 0;
        for (TLRPC.PrivacyRule rule : rules) {
            if (rule instanceof TLRPC.TL_privacyValueAllowUsers) {
                plus += rule.users.size();
            } else if (rule instanceof TLRPC.TL_privacyValueDisallowUsers) {
                minus += rule.users.size();
            }
        }
        int type = formatRulesType(accountInstance, rulesType);
        String base;
        if (type == RULES_EVERYBODY) {
            base = LocaleController.getString(R.string.LastSeenEverybody);
            plus = 0;
        } else if (type == RULES_CONTACTS) {
            base = LocaleController.getString(R.string.LastSeenContacts);
        } else {
            base = LocaleController.getString(R.string.LastSeenNobody);
            minus = 0;
        }
        if (plus != 0 && minus != 0) {
            return base + " (-" + minus + ", +" + plus + ")";
        } else if (minus != 0) {
            return base + " (-" + minus + ")";
        } else if (plus != 0) {
            return base + " (+" + plus + ")";
        }
        return base;
    }
}
