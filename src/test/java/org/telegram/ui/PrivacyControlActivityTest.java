package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.ContactsController;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;
import org.telegram.ui.Components.UItem;

/**
 * Choosing Nobody for last seen rewrites the rule on the server and keeps the always-share
 * exception, which the privacy list then counts in its summary.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyControlActivityTest {

    @After
    public void tearDown() {
        SettingsScreensTestUtil.restoreServer();
    }

    private static TLRPC.TL_account_privacyRules lastSeen(MessengerServer server) {
        TLRPC.TL_account_getPrivacy req = new TLRPC.TL_account_getPrivacy();
        req.key = new TLRPC.TL_inputPrivacyKeyStatusTimestamp();
        return (TLRPC.TL_account_privacyRules) server.handleRequest(0, req);
    }

    @Test
    public void nobodyKeepsAllowedUsersAndSummaryCountsThem() {
        MessengerServer server = SettingsScreensTestUtil.freshServer();
        TLRPC.TL_account_setPrivacy seed = new TLRPC.TL_account_setPrivacy();
        seed.key = new TLRPC.TL_inputPrivacyKeyStatusTimestamp();
        TLRPC.TL_inputPrivacyValueAllowUsers allow = new TLRPC.TL_inputPrivacyValueAllowUsers();
        TLRPC.TL_inputUser user = new TLRPC.TL_inputUser();
        user.user_id = 1002;
        allow.users.add(user);
        seed.rules.add(allow);
        seed.rules.add(new TLRPC.TL_inputPrivacyValueAllowContacts());
        seed.rules.add(new TLRPC.TL_inputPrivacyValueDisallowAll());
        server.handleRequest(0, seed);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        PrivacySettingsActivity list = new PrivacySettingsActivity();
        activity.presentFragment(list);
        ContactsController contacts = ContactsController.getInstance(0);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> !contacts.getLoadingPrivacyInfo(ContactsController.PRIVACY_RULES_TYPE_LASTSEEN)));
        assertEquals("My Contacts (+1)", PrivacySettingsActivity.formatRulesString(list.getAccountInstance(), ContactsController.PRIVACY_RULES_TYPE_LASTSEEN));

        PrivacyControlActivity control = new PrivacyControlActivity(ContactsController.PRIVACY_RULES_TYPE_LASTSEEN);
        activity.presentFragment(control);
        SettingsScreensTestUtil.idle();
        UItem nobody = null;
        for (int i = 0; i < control.listView.adapter.getItemCount(); i++) {
            if ("Nobody".contentEquals(control.listView.adapter.getItem(i).text == null ? "" : control.listView.adapter.getItem(i).text)) {
                nobody = control.listView.adapter.getItem(i);
            }
        }
        control.onClick(nobody, null, 0, 0, 0);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> PrivacySettingsActivity.formatRulesType(list.getAccountInstance(), ContactsController.PRIVACY_RULES_TYPE_LASTSEEN) == PrivacySettingsActivity.RULES_NOBODY));

        TLRPC.TL_account_privacyRules rules = lastSeen(server);
        assertEquals(2, rules.rules.size());
        assertTrue(rules.rules.get(0) instanceof TLRPC.TL_privacyValueAllowUsers);
        assertEquals(Long.valueOf(1002), rules.rules.get(0).users.get(0));
        assertTrue(rules.rules.get(1) instanceof TLRPC.TL_privacyValueDisallowAll);
        assertEquals("Nobody (+1)", PrivacySettingsActivity.formatRulesString(list.getAccountInstance(), ContactsController.PRIVACY_RULES_TYPE_LASTSEEN));
    }
}
