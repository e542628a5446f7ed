package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.tgnet.TLRPC;

/** The QR screen opens for a user and codes the user's link: by username, else by phone number, none without either. */
@RunWith(RobolectricTestRunner.class)
public class QrActivityTest {

    @Test
    public void linkByUsernameElsePhone() {
        TLRPC.TL_user user = new TLRPC.TL_user();
        user.first_name = "Bea";
        user.phone = "4915112345";
        assertEquals("https://t.me/+4915112345", QrActivity.linkAndLabel(user, "t.me")[0]);
        user.username = "bea";
        String[] data = QrActivity.linkAndLabel(user, "t.me");
        assertEquals("https://t.me/bea", data[0]);
        assertEquals("Bea", data[1]);
        user.username = null;
        user.phone = null;
        assertNull(QrActivity.linkAndLabel(user, "t.me"));

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putLong("user_id", 0);
        QrActivity screen = new QrActivity(args);
        activity.presentFragment(screen);
        SettingsScreensTestUtil.idle();
        assertEquals(screen, activity.getLastFragment());
        assertNotNull(SettingsScreensTestUtil.find(screen.getFragmentView(), QrActivity.QrView.class));
    }
}
