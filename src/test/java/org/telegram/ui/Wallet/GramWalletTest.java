package org.telegram.ui.Wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;
import org.telegram.tgnet.server.WalletChain;
import org.telegram.tgnet.tl.TL_wallet;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** The wallet against the chain stand-in: balance, a transfer that moves money and its fee, and the refusals. */
@RunWith(RobolectricTestRunner.class)
public class GramWalletTest {

    private static final int ACCOUNT = 2;
    private static final String BEA = "UQC24VV6HtOQDXvo4ou18TfZGBLzHlmpDO3awCdrxTLRjlpE";
    private static final String SHOP = "UQCNkAHTLGpwPZWSGncRUFDzPdgj0_FzC9NSFdy-ytbcIHDb";

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + 5_000_000_000L;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    private static MessengerServer signIn() throws Exception {
        // A signed-in account reaches the app's backend at once (LaunchActivity's probe and config).
        backend.server.BackendServer.start();
        MessengerServer.AccountSeed seed = MessengerServer.AccountSeed.load();
        MessengerServer server = new MessengerServer(seed);
        ConnectionsManager.setRequestHandler(server);
        TLRPC.TL_user self = new TLRPC.TL_user();
        self.id = seed.self;
        self.self = true;
        UserConfig.getInstance(ACCOUNT).setCurrentUser(self);
        return server;
    }

    @Test
    public void transferMovesMoneyAndChargesTheFee() throws Exception {
        WalletChain chain = signIn().getWalletChain();
        GramWallet wallet = GramWallet.getInstance(ACCOUNT);
        wallet.whenReady(() -> { });
        await(wallet::isReady);
        assertEquals(25 * GramWallet.NANOGRAMS, wallet.getBalance());
        assertEquals("25", GramWallet.formatGramsBalance(wallet.getBalance(), false));

        AtomicReference<String> result = new AtomicReference<>("none");
        wallet.send(null, BEA, 1_500_000_000L, "hi", null, null, result::set, null);
        await(() -> !"none".equals(result.get()) && wallet.isReady());
        assertNull(result.get());
        long fee = WalletChain.BASE_FEE + 2 * WalletChain.FEE_PER_COMMENT_BYTE;
        assertEquals(25 * GramWallet.NANOGRAMS - 1_500_000_000L - fee, wallet.getBalance());
        assertEquals(4_500_000_000L, chain.balanceOf(BEA));

        GramWallet.TransactionsList history = wallet.getTransactions();
        history.load();
        await(() -> !history.transactions.isEmpty());
        assertEquals(-1_500_000_000L, history.transactions.get(0).amount);
        assertEquals("hi", history.transactions.get(0).comment);
        assertTrue(GramWallet.addressEquals(BEA, history.transactions.get(0).peer.address));
        // The sent transfer is found on the chain by its message hash (what GramWalletPolling asks).
        AtomicReference<TL_wallet.walletTransactions> byHash = new AtomicReference<>();
        new GramWalletPolling(ACCOUNT, history.transactions.get(0).msg_hash, found -> {
            byHash.set(found);
            return !found.transactions.isEmpty();
        }).start();
        await(() -> byHash.get() != null);
        assertEquals(1_500_000_000L + fee, byHash.get().transactions.get(0).total);
        // and by its own hash (a shown preview is swapped for the chain's transaction so).
        AtomicReference<TL_wallet.walletTransaction> byId = new AtomicReference<>();
        wallet.getTransaction(history.transactions.get(0).id, byId::set);
        await(() -> byId.get() != null);
        assertEquals("hi", byId.get().comment);

        // More than the balance holds is refused by the chain and nothing moves.
        long before = wallet.getBalance();
        result.set("none");
        wallet.send(null, BEA, before, null, null, null, result::set, null);
        await(() -> !"none".equals(result.get()));
        assertEquals("BALANCE_TOO_LOW", result.get());
        assertEquals(4_500_000_000L, chain.balanceOf(BEA));
        // A malformed address (checksum broken) never leaves the device.
        result.set("none");
        wallet.send(null, BEA.substring(0, 47) + "A", 1, null, null, null, result::set, null);
        assertEquals("WALLET_ADDRESS_INVALID", result.get());
    }

    @Test
    public void tonDomainResolvesToItsWallet() throws Exception {
        signIn();
        assertEquals("shop.ton", GramWalletDns.normalizeDomain("Shop.TON"));
        assertNull(GramWalletDns.normalizeDomain("shop.com"));
        AtomicReference<String> found = new AtomicReference<>("none");
        GramWalletDns.resolve(ACCOUNT, "shop.ton", found::set);
        await(() -> !"none".equals(found.get()));
        assertEquals(SHOP, found.get());
        found.set("none");
        GramWalletDns.resolve(ACCOUNT, "nobody.ton", found::set);
        await(() -> !"none".equals(found.get()));
        assertNull(found.get());
    }

    @Test
    public void collectibleTransferIsPricedOnlyForTheHoldersOwnCollectible() throws Exception {
        signIn();
        GramWallet wallet = GramWallet.getInstance(ACCOUNT);
        wallet.whenReady(() -> { });
        await(wallet::isReady);
        TL_wallet.nftItem own = new TL_wallet.nftItem();
        own.address = "EQAOQdwdw8kGftJCSFgOErM1mBjYPe4DBPq8-AhF6vr9si5N";
        AtomicReference<TL_wallet.walletTransaction> tx = new AtomicReference<>();
        AtomicReference<String> error = new AtomicReference<>("none");
        wallet.emulateSendNFT(BEA, own, "yours", (t, e) -> { tx.set(t); error.set(e); });
        await(() -> !"none".equals(error.get()));
        assertNull(error.get());
        assertEquals(own, tx.get().nft);
        assertEquals("yours", tx.get().comment);
        assertEquals(WalletChain.BASE_FEE + 5 * WalletChain.FEE_PER_COMMENT_BYTE, tx.get().fee);
        assertTrue(tx.get().date > 0);

        // Bea's collectible is not this wallet's to move.
        TL_wallet.nftItem hers = new TL_wallet.nftItem();
        hers.address = "EQCA14o1-VWhS2efqoh_9M1b_A9DtKTuoqfmkn83AbJzwnPi";
        error.set("none");
        wallet.emulateSendNFT(BEA, hers, null, (t, e) -> error.set(e));
        await(() -> !"none".equals(error.get()));
        assertEquals("NFT_NOT_OWNED", error.get());

        // A cancelled emulation never answers (a later one, asked after it, does).
        AtomicReference<String> cancelled = new AtomicReference<>("none");
        wallet.emulateSendNFT(BEA, own, null, (t, e) -> cancelled.set("answered")).run();
        error.set("none");
        wallet.emulateSendNFT(BEA, own, null, (t, e) -> error.set(e));
        await(() -> !"none".equals(error.get()));
        assertEquals("none", cancelled.get());
    }

    @Test
    public void amountsShowInTheChosenCurrencyOnceRatesArrive() throws Exception {
        signIn();
        GramWallet wallet = GramWallet.getInstance(ACCOUNT);
        assertEquals("", wallet.formatCurrency(GramWallet.NANOGRAMS));
        await(() -> wallet.currencies.getCurrencies() != null);
        // One gram is $3.20 in the seed; a euro is 0.92 dollars, written the euro's way.
        assertEquals("$3.20", wallet.formatCurrency(GramWallet.NANOGRAMS).toString());
        wallet.currencies.setCurrency("EUR");
        assertEquals("Euro", wallet.currencies.getCurrencyTitle());
        assertEquals("EUR", wallet.currencies.getHintCurrencies().get(0).currency);
        assertEquals("2 944,00 \u20ac", wallet.formatCurrency(1000 * GramWallet.NANOGRAMS).toString());
        // A fee too small for cents keeps two digits only when asked for.
        assertEquals("0,00 \u20ac", wallet.formatCurrency(1_000_000L).toString());
        assertEquals("0,0029 \u20ac", wallet.formatCurrency(1_000_000L, true).toString());
    }

    @Test
    public void collectiblesListOnlyTheWalletsOwn() throws Exception {
        signIn();
        GramWallet.CollectiblesList list = GramWallet.getInstance(ACCOUNT).getCollectibles();
        int[] changes = new int[1];
        list.subscribe(() -> changes[0]++);
        list.load();
        await(list::isLoaded);
        assertEquals(1, list.collectibles.size());
        assertEquals("EQAOQdwdw8kGftJCSFgOErM1mBjYPe4DBPq8-AhF6vr9si5N", list.collectibles.get(0).address);
        assertEquals("Harbor Lantern #12", list.collectibles.get(0).name);
        assertTrue(list.isEndReached());
        // Reloading replaces the list rather than adding the same page again.
        list.invalidate();
        await(() -> changes[0] == 2);
        assertEquals(1, list.collectibles.size());
    }

    @Test
    public void collectibleSentLeavesTheWalletAndOnlyTheHolderCanSendIt() throws Exception {
        WalletChain chain = signIn().getWalletChain();
        GramWallet wallet = GramWallet.getInstance(ACCOUNT);
        GramWallet.CollectiblesList list = wallet.getCollectibles();
        list.load();
        await(list::isLoaded);
        TL_wallet.nftItem own = list.collectibles.get(0);
        AtomicReference<String> result = new AtomicReference<>("none");
        wallet.sendNFT(null, BEA, own, null, result::set);
        assertTrue(list.isSending(own.address));
        await(() -> !"none".equals(result.get()));
        assertNull(result.get());
        assertTrue(!list.isSending(own.address));
        await(() -> list.isLoaded() && list.collectibles.isEmpty());
        assertEquals(25 * GramWallet.NANOGRAMS - WalletChain.BASE_FEE, chain.balanceOf("UQBBNaqdwbhCplPeqEaQPduVv7jFoQxQSn-hbhC8MdH98H2l"));
        // Now Bea's: sending it again is refused.
        result.set("none");
        wallet.sendNFT(null, SHOP, own, null, result::set);
        await(() -> !"none".equals(result.get()));
        assertEquals("NFT_NOT_OWNED", result.get());
    }

    @Test
    public void sendingAndCommentsNeedTheSecretWordsKeptOnTheDevice() throws Exception {
        signIn();
        GramWallet wallet = GramWallet.getInstance(ACCOUNT);
        AtomicReference<String> result = new AtomicReference<>("none");
        wallet.makeSureSecretPhraseBackedUpLocally(false, false, result::set);
        assertEquals("NO_LOCAL_BACKUP", result.get());
        AtomicReference<String> comment = new AtomicReference<>("none");
        wallet.decryptTransactionComment("hi", BEA, (text, error) -> { comment.set(text); result.set(error); });
        assertNull(comment.get());
        assertEquals("NO_LOCAL_BACKUP", result.get());

        String[] words = java.util.Arrays.copyOf(WalletEngine2.getMnemonicWordlist(), 24);
        GramWallet.SecretPhrase phrase = new GramWallet.SecretPhrase(words);
        assertTrue(phrase.isValid());
        words[3] = "notaword";
        assertTrue(!new GramWallet.SecretPhrase(words).isValid());
        byte[] key = phrase.publicKey();
        assertEquals(32, key.length);
        wallet.setSecretPhrase(phrase);
        assertTrue(java.util.Arrays.equals(key, wallet.getPublicKey()));
        wallet.makeSureSecretPhraseBackedUpLocally(false, false, result::set);
        assertNull(result.get());
        wallet.decryptTransactionComment("hi", BEA, (text, error) -> comment.set(text));
        assertEquals("hi", comment.get());
    }

    @Test
    public void signDataFromTheWalletsBounceableAddressIsAccepted() throws Exception {
        // The same account written bounceable (EQ..): another tag byte and so another checksum.
        byte[] data = android.util.Base64.decode(BEA, android.util.Base64.URL_SAFE);
        data[0] = 0x11;
        int crc = WalletEngine2.crc16(data, 34);
        data[34] = (byte) (crc >> 8);
        data[35] = (byte) crc;
        String bounceable = android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP | android.util.Base64.URL_SAFE);
        GramWalletTonConnect.validateSignData(new org.json.JSONObject().put("type", "text").put("text", "hi").put("from", bounceable), BEA);
    }
}
