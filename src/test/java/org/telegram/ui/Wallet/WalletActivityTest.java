package org.telegram.ui.Wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.lanmerex.TmExApp.netconfig.SignedInAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;
import org.telegram.tgnet.server.WalletChain;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.EditTextBoldCursor;
import org.telegram.ui.LaunchActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The wallet screen over the stand-in's chain: its card shows the seed wallet's balance, and a
 * transfer made through the send screens (recipient by address, then the amount) moves the money
 * and brings the wallet screen back.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletActivityTest {

    private static final String BEA = "UQC24VV6HtOQDXvo4ou18TfZGBLzHlmpDO3awCdrxTLRjlpE";
    private static final String SELF = "UQBBNaqdwbhCplPeqEaQPduVv7jFoQxQSn-hbhC8MdH98H2l";

    private LaunchActivity activity;
    private MessengerServer server;

    @After
    public void tearDown() {
        if (activity != null) activity.getActionBarLayout().removeAllFragments();
    }

    private LaunchActivity start() {
        SignedInAccount.INSTANCE.logIn();
        server = new MessengerServer(MessengerServer.AccountSeed.load());
        ConnectionsManager.setRequestHandler(server);
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        return activity;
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

    private static String balanceText(WalletActivity wallet) {
        CharSequence text = wallet.card == null ? null : wallet.card.getBalanceView().getText();
        return text == null ? "" : text.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private BaseFragment top() {
        java.util.List<BaseFragment> stack = activity.getActionBarLayout().getFragmentStack();
        return stack.get(stack.size() - 1);
    }

    @Test
    public void balanceCardShowsTheWalletsBalance() throws Exception {
        start();
        WalletActivity wallet = new WalletActivity();
        activity.presentFragment(wallet);
        assertTrue(waitFor(() -> balanceText(wallet).contains("25 ")));
        assertTrue(balanceText(wallet).endsWith("GRAM"));
        assertTrue(wallet.card.getCardHolderView().getText().length() > 0);
    }

    @Test
    public void transferByAddressMovesTheMoneyAndReturnsToTheWallet() throws Exception {
        start();
        WalletChain chain = server.getWalletChain();
        WalletActivity wallet = new WalletActivity();
        activity.presentFragment(wallet);
        assertTrue(waitFor(() -> balanceText(wallet).contains("25 ")));
        // The recipient's owner is one of the account's users, so the transfer goes out without a confirmation sheet.
        TLRPC.TL_user bea = new TLRPC.TL_user();
        bea.id = 1002;
        bea.first_name = "Bea";
        MessagesController.getInstance(UserConfig.selectedAccount).putUser(bea, false);

        WalletSendSelectSender select = new WalletSendSelectSender(BEA);
        activity.presentFragment(select);
        assertTrue(waitFor(() -> select.getFragmentView() != null && ((View) field(select, "continueButton")).isEnabled()));
        ((View) field(select, "continueButton")).performClick();
        assertTrue(waitFor(() -> top() instanceof WalletSendEnterAmount && top().getFragmentView() != null));
        WalletSendEnterAmount enter = (WalletSendEnterAmount) top();
        EditTextBoldCursor amount = field(enter, "amountEdit");
        amount.setText("1.5");
        View send = field(enter, "sendButton");
        assertTrue(waitFor(send::isEnabled));
        send.performClick();

        assertTrue(waitFor(() -> chain.balanceOf(BEA) == 4_500_000_000L));
        assertTrue(chain.balanceOf(SELF) < 23_500_000_000L);
        assertTrue(waitFor(() -> top() == wallet));
        assertTrue(waitFor(() -> !balanceText(wallet).contains("25 ")));
        assertEquals(chain.balanceOf(SELF), GramWallet.getInstance(UserConfig.selectedAccount).getBalance());
    }
}
