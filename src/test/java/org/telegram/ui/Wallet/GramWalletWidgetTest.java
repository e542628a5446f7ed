package org.telegram.ui.Wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmerex.TmExApp.netconfig.SignedInAccount;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;
import org.telegram.tgnet.server.WalletChain;
import org.telegram.ui.LaunchActivity;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Signature;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * A bot's wallet requests through GramWalletWidget over the stand-in's chain: a confirmed transfer
 * moves the money and reports the sent message's hash; a sign-data request is signed with the
 * wallet's key; a request made for another wallet is refused without a sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class GramWalletWidgetTest {

    private static final String BEA = "UQC24VV6HtOQDXvo4ou18TfZGBLzHlmpDO3awCdrxTLRjlpE";

    private LaunchActivity activity;
    private MessengerServer server;
    private final AtomicReference<String> outcome = new AtomicReference<>();
    private final AtomicReference<TLRPC.WidgetQueryType> sent = new AtomicReference<>();

    @After
    public void tearDown() {
        if (activity != null) activity.getActionBarLayout().removeAllFragments();
    }

    private GramWallet start() throws Exception {
        SignedInAccount.INSTANCE.logIn();
        server = new MessengerServer(MessengerServer.AccountSeed.load());
        ConnectionsManager.setRequestHandler(server);
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        GramWallet wallet = GramWallet.getInstance(UserConfig.selectedAccount);
        wallet.setSecretPhrase(new GramWallet.SecretPhrase(Arrays.copyOf(WalletEngine2.getMnemonicWordlist(), 24)));
        wallet.whenReady(() -> { });
        assertTrue(waitFor(wallet::isReady));
        return wallet;
    }

    private void open(JSONObject call) {
        TLRPC.TL_user bot = new TLRPC.TL_user();
        bot.id = 4242;
        bot.first_name = "Shop";
        GramWalletWidget.open(activity, UserConfig.selectedAccount, bot, call, null, new GramWalletWidget.Delegate() {
            @Override
            public void sendOutcome(TLRPC.WidgetQueryType value) {
                sent.set(value);
                outcome.set("sent");
            }

            @Override
            public void rejected() {
                outcome.set("rejected");
            }

            @Override
            public void badRequest() {
                outcome.set("badRequest");
            }

            @Override
            public void failed() {
                outcome.set("failed");
            }
        });
    }

    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + 15_000_000_000L;
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) return false;
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return true;
    }

    private static View button(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (View) view.getParent();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View shownButton(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : button(dialog.getWindow().getDecorView(), text);
    }

    @Test
    public void confirmedTransferMovesTheMoneyAndReportsTheMessageHash() throws Exception {
        start();
        WalletChain chain = server.getWalletChain();
        open(new JSONObject("{\"transaction\":{\"messages\":[{\"address\":\"" + BEA + "\",\"amount\":\"1500000000\"}]}}"));
        assertTrue(waitFor(() -> shownButton("Confirm") != null && shownButton("Confirm").isEnabled()));
        shownButton("Confirm").performClick();

        assertTrue(waitFor(() -> outcome.get() != null));
        assertEquals("sent", outcome.get());
        assertTrue(((TLRPC.TL_widgetQueryTypeSentTransaction) sent.get()).msg_hash.length() > 0);
        assertEquals(4_500_000_000L, chain.balanceOf(BEA));
    }

    @Test
    public void signDataIsSignedWithTheWalletsKey() throws Exception {
        GramWallet wallet = start();
        open(new JSONObject("{\"method\":\"signData\",\"payload\":{\"type\":\"text\",\"text\":\"I agree\"}}"));
        assertTrue(waitFor(() -> shownButton("Sign") != null && shownButton("Sign").isEnabled()));
        shownButton("Sign").performClick();

        assertTrue(waitFor(() -> outcome.get() != null));
        assertEquals("sent", outcome.get());
        TLRPC.TL_widgetQueryTypeSignData result = (TLRPC.TL_widgetQueryTypeSignData) sent.get();
        assertNotNull(result.wallet.state_init);
        JSONObject signed = new JSONObject(result.sign_data.data);
        byte[] raw = WalletEngine2.rawAddress(wallet.getAddress());
        byte[] domain = signed.getString("domain").getBytes(StandardCharsets.UTF_8);
        byte[] text = "I agree".getBytes(StandardCharsets.UTF_8);
        ByteBuffer message = ByteBuffer.allocate(2 + 22 + 4 + 32 + 4 + domain.length + 8 + 3 + 4 + text.length);
        message.put((byte) 0xff).put((byte) 0xff).put("ton-connect/sign-data/".getBytes(StandardCharsets.UTF_8)).putInt(raw[0]).put(raw, 1, 32)
                .putInt(domain.length).put(domain).putLong(signed.getLong("timestamp")).put("txt".getBytes(StandardCharsets.UTF_8)).putInt(text.length).put(text);
        Signature verifier = Signature.getInstance("Ed25519");
        verifier.initVerify(new GramWallet.SecretPhrase(Arrays.copyOf(WalletEngine2.getMnemonicWordlist(), 24)).keyPair().getPublic());
        verifier.update(MessageDigest.getInstance("SHA-256").digest(message.array()));
        assertTrue(verifier.verify(Base64.decode(signed.getString("signature"), Base64.NO_WRAP)));
    }

    @Test
    public void requestForAnotherWalletIsRefusedWithoutASheet() throws Exception {
        start();
        open(new JSONObject("{\"transaction\":{\"from\":\"" + BEA + "\",\"messages\":[{\"address\":\"" + BEA + "\",\"amount\":\"1\"}]}}"));
        assertTrue(waitFor(() -> outcome.get() != null));
        assertEquals("badRequest", outcome.get());
        assertEquals(null, shownButton("Confirm"));
    }
}
