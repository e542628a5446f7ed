package com.lanmerex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;

import java.time.Duration;
import java.util.Base64;
import java.util.function.BooleanSupplier;

/**
 * QR sign-in: the exported login token becomes a tg://login link; once another device has
 * accepted it (auth.acceptLoginToken), the next export answers with the authorization and the
 * listeners hear of it.
 */
@RunWith(RobolectricTestRunner.class)
public class QrCodeLoginManagerTest {

    private final String[] link = new String[1];
    private final TLRPC.TL_auth_authorization[] signedIn = new TLRPC.TL_auth_authorization[1];

    @After
    public void tearDown() {
        QrCodeLoginManager.INSTANCE.clearQrLoginListener();
        QrCodeLoginManager.INSTANCE.clearQrRequestListener();
        ConnectionsManager.setRequestHandler(MessengerServer.getInstance());
    }

    static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    @Test
    public void acceptedTokenSignsIn() {
        MessengerServer server = new MessengerServer(MessengerServer.AccountSeed.load());
        ConnectionsManager.setRequestHandler(server);
        QrCodeLoginManager.INSTANCE.setQrCodeRequestListener(code -> link[0] = code);
        QrCodeLoginManager.INSTANCE.addQrLoginListener(new QrCodeLoginListener() {
            @Override
            public void beginExportLoginToken(boolean exported) {
            }

            @Override
            public void onSuccess(TLRPC.TL_auth_authorization authorization) {
                signedIn[0] = authorization;
            }

            @Override
            public void onLoginTimeOut() {
            }
        });
        ConnectionsManager connections = ConnectionsManager.getInstance(0);
        QrCodeLoginManager.INSTANCE.getQrCodeLoginToken(connections, false);
        assertTrue(waitFor(() -> link[0] != null));
        assertTrue(link[0].startsWith("tg://login?token="));

        TLRPC.TL_auth_acceptLoginToken accept = new TLRPC.TL_auth_acceptLoginToken();
        accept.token = Base64.getUrlDecoder().decode(link[0].substring("tg://login?token=".length()).trim());
        assertTrue(server.handleRequest(0, accept) instanceof TLRPC.TL_authorization);

        QrCodeLoginManager.INSTANCE.getQrCodeLoginToken(connections, false);
        assertTrue(waitFor(() -> signedIn[0] != null));
        assertEquals(1001, signedIn[0].user.id);
    }

    @Test
    public void signedInGetsNoTimeout() throws InterruptedException {
        MessengerServer server = new MessengerServer(MessengerServer.AccountSeed.load());
        ConnectionsManager.setRequestHandler(server);
        int[] timeouts = new int[1];
        QrCodeLoginManager.INSTANCE.setQrCodeRequestListener(code -> link[0] = code);
        QrCodeLoginManager.INSTANCE.addQrLoginListener(new QrCodeLoginListener() {
            @Override
            public void beginExportLoginToken(boolean exported) {
            }

            @Override
            public void onSuccess(TLRPC.TL_auth_authorization authorization) {
                signedIn[0] = authorization;
            }

            @Override
            public void onLoginTimeOut() {
                timeouts[0]++;
            }
        });
        ConnectionsManager connections = ConnectionsManager.getInstance(0);
        QrCodeLoginManager.INSTANCE.getQrCodeLoginToken(connections, false);
        assertTrue(waitFor(() -> link[0] != null));
        TLRPC.TL_auth_acceptLoginToken accept = new TLRPC.TL_auth_acceptLoginToken();
        accept.token = Base64.getUrlDecoder().decode(link[0].substring("tg://login?token=".length()).trim());
        assertTrue(server.handleRequest(0, accept) instanceof TLRPC.TL_authorization);

        QrCodeLoginManager.INSTANCE.getQrCodeLoginToken(connections, false);
        // The server answers before the UI thread gets to schedule this request's timeout.
        Thread.sleep(300);
        assertTrue(waitFor(() -> signedIn[0] != null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(0, timeouts[0]);
    }

    @Test
    public void exportedLinkHasNoLineBreak() {
        ConnectionsManager.setRequestHandler(new MessengerServer(MessengerServer.AccountSeed.load()));
        QrCodeLoginManager.INSTANCE.setQrCodeRequestListener(code -> link[0] = code);
        QrCodeLoginManager.INSTANCE.getQrCodeLoginToken(ConnectionsManager.getInstance(0), false);
        assertTrue(waitFor(() -> link[0] != null));
        assertEquals(link[0].trim(), link[0]);
    }
}
