/*
 * Edits one privacy rule (a ContactsController.PRIVACY_RULES_TYPE_*): Everybody, My Contacts or
 * Nobody. A tap sends account.setPrivacy at once; users excepted either way stay excepted where
 * the new choice still allows such exceptions (Everybody keeps the never-share users, Nobody the
 * always-share ones, My Contacts both). The rules the server answers are stored in
 * ContactsController, which tells every screen that shows them.
 */
package org.telegram.ui;

import android.view.View;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.BulletinFactory;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;

import java.util.ArrayList;

public class PrivacyControlActivity extends UniversalFragment implements NotificationCenter.NotificationCenterDelegate {

    private final int rulesType;
    private boolean saving;

    public PrivacyControlActivity(int rulesType) {
        this.rulesType = rulesType;
    }

    /** The row title of a rules type, as the privacy settings list shows it. */
    public static String getRulesTitle(int rulesType) {
        switch (rulesType) {
            case ContactsController.PRIVACY_RULES_TYPE_PHONE:
                return LocaleController.getString(R.string.PrivacyPhone);
            case ContactsController.PRIVACY_RULES_TYPE_LASTSEEN:
                return LocaleController.getString(R.string.PrivacyLastSeen);
            case ContactsController.PRIVACY_RULES_TYPE_PHOTO:
                return LocaleController.getString(R.string.PrivacyProfilePhoto);
            case ContactsController.PRIVACY_RULES_TYPE_FORWARDS:
                return LocaleController.getString(R.string.PrivacyForwards);
            case ContactsController.PRIVACY_RULES_TYPE_CALLS:
                return LocaleController.getString(R.string.Calls);
            case ContactsController.PRIVACY_RULES_TYPE_INVITE:
                return LocaleController.getString(R.string.GroupsAndChannels);
            case ContactsController.PRIVACY_RULES_TYPE_ADDED_BY_PHONE:
                return LocaleController.getString(R.string.FindMeByPhone);
            case ContactsController.PRIVACY_RULES_TYPE_VOICE_MESSAGES:
                return LocaleController.getString(R.string.PrivacyVoiceMessages);
            case ContactsController.PRIVACY_RULES_TYPE_P2P:
            default:
                return LocaleController.getString(R.string.PrivacyP2P);
        }
    }

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        getNotificationCenter().addObserver(this, NotificationCenter.privacyRulesUpdated);
        if (getContactsController().getPrivacyRules(rulesType) == null) {
            getContactsController().loadPrivacySettings();
        }
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.privacyRulesUpdated);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (listView != null) {
            listView.adapter.update(true);
        }
    }

    @Override
    public CharSequence getTitle() {
        return getRulesTitle(rulesType);
    }

    /** Only everybody and contacts make sense for who may find the account by its number. */
    private boolean nobodyAllowed() {
        return rulesType != ContactsController.PRIVACY_RULES_TYPE_ADDED_BY_PHONE;
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        int current = PrivacySettingsActivity.formatRulesType(getAccountInstance(), rulesType);
        items.add(UItem.asHeader(LocaleController.getString(R.string.PrivacyWhoCan)));
        items.add(UItem.asRadio(PrivacySettingsActivity.RULES_EVERYBODY, LocaleController.getString(R.string.LastSeenEverybody))
                .setChecked(current == PrivacySettingsActivity.RULES_EVERYBODY));
        items.add(UItem.asRadio(PrivacySettingsActivity.RULES_CONTACTS, LocaleController.getString(R.string.LastSeenContacts))
                .setChecked(current == PrivacySettingsActivity.RULES_CONTACTS));
        if (nobodyAllowed()) {
            items.add(UItem.asRadio(PrivacySettingsActivity.RULES_NOBODY, LocaleController.getString(R.string.LastSeenNobody))
                    .setChecked(current == PrivacySettingsActivity.RULES_NOBODY));
        }
        int[] counts = exceptionCounts();
        String info = LocaleController.getString(R.string.PrivacyControlInfo);
        if (counts[0] != 0 || counts[1] != 0) {
            info += "\n" + LocaleController.formatString(R.string.PrivacyExceptionsCount, counts[0], counts[1]);
        }
        items.add(UItem.asShadow(info));
    }

    /** [always-share users, never-share users] in the current rules. */
    private int[] exceptionCounts() {
        int[] counts = new int[2];
        ArrayList<TLRPC.PrivacyRule> rules = getContactsController().getPrivacyRules(rulesType);
        if (rules != null) {
            for (TLRPC.PrivacyRule rule : rules) {
                if (rule instanceof TLRPC.TL_privacyValueAllowUsers) {
                    counts[0] += rule.users.size();
                } else if (rule instanceof TLRPC.TL_privacyValueDisallowUsers) {
                    counts[1] += rule.users.size();
                }
            }
        }
        return counts;
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
        if (item.viewType != UniversalAdapter.VIEW_TYPE_RADIO || item.checked || saving) {
            return;
        }
        save(item.id);
    }

    /** The input rules for the chosen type, keeping the exceptions the new type can hold. */
    private ArrayList<TLRPC.InputPrivacyRule> buildRules(int type) {
        ArrayList<TLRPC.InputPrivacyRule> result = new ArrayList<>();
        TLRPC.TL_inputPrivacyValueAllowUsers allow = new TLRPC.TL_inputPrivacyValueAllowUsers();
        TLRPC.TL_inputPrivacyValueDisallowUsers disallow = new TLRPC.TL_inputPrivacyValueDisallowUsers();
        ArrayList<TLRPC.PrivacyRule> rules = getContactsController().getPrivacyRules(rulesType);
        if (rules != null) {
            for (TLRPC.PrivacyRule rule : rules) {
                if (rule instanceof TLRPC.TL_privacyValueAllowUsers && type != PrivacySettingsActivity.RULES_EVERYBODY) {
                    for (Long id : rule.users) {
                        TLRPC.InputUser user = getMessagesController().getInputUser(id);
                        if (user != null) {
                            allow.users.add(user);
                        }
                    }
                } else if (rule instanceof TLRPC.TL_privacyValueDisallowUsers && type != PrivacySettingsActivity.RULES_NOBODY) {
                    for (Long id : rule.users) {
                        TLRPC.InputUser user = getMessagesController().getInputUser(id);
                        if (user != null) {
                            disallow.users.add(user);
                        }
                    }
                }
            }
        }
        if (!allow.users.isEmpty()) {
            result.add(allow);
        }
        if (!disallow.users.isEmpty()) {
            result.add(disallow);
        }
        if (type == PrivacySettingsActivity.RULES_EVERYBODY) {
            result.add(new TLRPC.TL_inputPrivacyValueAllowAll());
        } else if (type == PrivacySettingsActivity.RULES_CONTACTS) {
            result.add(new TLRPC.TL_inputPrivacyValueAllowContacts());
            result.add(new TLRPC.TL_inputPrivacyValueDisallowAll());
        } else {
            result.add(new TLRPC.TL_inputPrivacyValueDisallowAll());
        }
        return result;
    }

    private void save(int type) {
        TLRPC.TL_account_setPrivacy req = new TLRPC.TL_account_setPrivacy();
        req.key = ContactsController.getInputPrivacyKey(rulesType);
        req.rules = buildRules(type);
        saving = true;
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            saving = false;
            if (error == null && response instanceof TLRPC.TL_account_privacyRules) {
                TLRPC.TL_account_privacyRules rules = (TLRPC.TL_account_privacyRules) response;
                getMessagesController().putUsers(rules.users, false);
                getMessagesController().putChats(rules.chats, false);
                getContactsController().setPrivacyRules(rules.rules, rulesType);
            } else if (error != null && getParentActivity() != null) {
                BulletinFactory.of(this).createErrorBulletin(error.text).show();
            }
        }));
    }

    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        return false;
    }
}
