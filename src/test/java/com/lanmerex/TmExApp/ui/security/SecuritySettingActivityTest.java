package com.lanmerex.TmExApp.ui.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.messenger.AccountInstance;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;
import org.telegram.ui.Cells.TextSettingsCell;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.PrivacySettingsActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A level applied to one privacy type is kept by the server and shown on the custom rows. */
@RunWith(RobolectricTestRunner.class)
public class SecuritySettingActivityTest {

    private static TLRPC.PrivacyRule firstServerRule(TLRPC.InputPrivacyKey key) throws InterruptedException {
        TLRPC.TL_account_getPrivacy req = new TLRPC.TL_account_getPrivacy();
        req.key = key;
        Object[] answer = new Object[1];
        CountDownLatch latch = new CountDownLatch(1);
        ConnectionsManager.getInstance(0).sendRequest(req, (response, error) -> {
            answer[0] = response;
            latch.countDown();
        });
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        return ((TLRPC.TL_account_privacyRules) answer[0]).rules.get(0);
    }

    private static TextSettingsCell rowTitled(View view, String title) {
        if (view instanceof TextSettingsCell && title.contentEquals(((TextSettingsCell) view).getTextView().getText())) {
            return (TextSettingsCell) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextSettingsCell found = rowTitled(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void loadingBarOfARowIsLaidOutAtItsSize() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        TextSettingsCell cell = new TextSettingsCell(activity);
        cell.setTextAndValue("Calls", null, false);
        cell.setDrawLoading(true, 30, false);
        cell.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        cell.layout(0, 0, 1080, cell.getMeasuredHeight());
        View bar = cell.getChildAt(cell.getChildCount() - 1);
        assertEquals(AndroidUtilities.dp(60), bar.getWidth());
        assertEquals(AndroidUtilities.dp(8), bar.getHeight());
    }

    @Test
    public void disallowAllForCallsReachesServerAndRow() throws Exception {
        ConnectionsManager.setRequestHandler(new MessengerServer(MessengerServer.AccountSeed.load()));
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        SecuritySettingActivity screen = new SecuritySettingActivity(new Bundle());
        activity.presentFragment(screen);

        SecuritySettingActivity.Companion.applyPresetValue(ContactsController.PRIVACY_RULES_TYPE_CALLS, 2);
        AccountInstance account = AccountInstance.getInstance(0);
        long end = System.currentTimeMillis() + 5000;
        while (SecuritySettingActivity.Companion.ruleValues(account, ContactsController.PRIVACY_RULES_TYPE_CALLS) != 2) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
        assertTrue(firstServerRule(new TLRPC.TL_inputPrivacyKeyPhoneCall()) instanceof TLRPC.TL_privacyValueDisallowAll);

        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        View list = screen.getFragmentView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        TextSettingsCell calls = rowTitled(list, LocaleController.getString("Calls", R.string.Calls));
        assertEquals(PrivacySettingsActivity.formatRulesString(account, ContactsController.PRIVACY_RULES_TYPE_CALLS),
                calls.getValueTextView().getText().toString());
    }
}
