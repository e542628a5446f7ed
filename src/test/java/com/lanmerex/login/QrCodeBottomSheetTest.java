package com.lanmerex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.R;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.server.MessengerServer;
import org.telegram.ui.LaunchActivity;

import java.time.Duration;

/**
 * QR sign-in's sheets: the sheet draws the stand-in's exported login token as a QR code, and the
 * loading dialog shows the timed-out state when nobody accepted the token within 30 seconds, then
 * closes.
 */
@RunWith(RobolectricTestRunner.class)
public class QrCodeBottomSheetTest {

    @After
    public void tearDown() {
        QrCodeLoginManager.INSTANCE.clearQrLoginListener();
        QrCodeLoginManager.INSTANCE.clearQrRequestListener();
        ConnectionsManager.setRequestHandler(MessengerServer.getInstance());
    }

    @Test
    public void sheetShowsTheCodeAndLoadingTimesOut() {
        ConnectionsManager.setRequestHandler(new MessengerServer(MessengerServer.AccountSeed.load()));
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        LoginLoadingDialog loading = new LoginLoadingDialog(activity);
        loading.show();
        QrCodeBottomSheet sheet = new QrCodeBottomSheet(ConnectionsManager.getInstance(0), activity);
        sheet.show();
        ImageView code = sheet.getContainerView().findViewById(R.id.qrcode);
        assertTrue(QrCodeLoginManagerTest.waitFor(() -> code.getDrawable() != null));
        assertEquals(View.VISIBLE, sheet.getContainerView().findViewById(R.id.qrcode_logo).getVisibility());
        sheet.dismiss();

        assertEquals(View.VISIBLE, loading.findViewById(R.id.group_loading).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(View.VISIBLE, loading.findViewById(R.id.group_time_out).getVisibility());
        assertEquals(View.GONE, loading.findViewById(R.id.group_loading).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(loading.isShowing());
    }
}
