package org.telegram.ui.Stars;

import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.tl.TL_stars;

import java.util.ArrayList;

/** Per account: the star gifts the signed-in user owns (collectibles they may wear as status). */
public class StarsController {

    private static final StarsController[] instances = new StarsController[UserConfig.MAX_ACCOUNT_COUNT];

    public final int currentAccount;
    /** The unique gifts the user owns, as last received from the server. */
    public final ArrayList<TL_stars.TL_starGiftUnique> userStarGifts = new ArrayList<>();

    public static StarsController getInstance(int account) {
        StarsController controller = instances[account];
        if (controller == null) {
            synchronized (StarsController.class) {
                controller = instances[account];
                if (controller == null) {
                    instances[account] = controller = new StarsController(account);
                }
            }
        }
        return controller;
    }

    private StarsController(int account) {
        currentAccount = account;
    }

    /** The owned gift with this id, or null when the user does not own it. */
    public TL_stars.TL_starGiftUnique findUserStarGift(long giftId) {
        for (int i = 0; i < userStarGifts.size(); i++) {
            TL_stars.TL_starGiftUnique gift = userStarGifts.get(i);
            if (gift != null && gift.id == giftId) {
                return gift;
            }
        }
        return null;
    }

    /**
     * Stops charging a user for messages: to this account (topicId 0, did the user), or to the
     * monoforum topicId (a channel's direct messages, did the user). refund: give back what they paid;
     * requirePayment true lets them message for free (require_payment false), false charges them again.
     */
    public void stopPaidMessages(long did, long topicId, boolean refund, boolean requirePayment) {
        org.telegram.messenger.MessagesController controller = org.telegram.messenger.MessagesController.getInstance(currentAccount);
        org.telegram.tgnet.TLRPC.TL_account_toggleNoPaidMessagesException req = new org.telegram.tgnet.TLRPC.TL_account_toggleNoPaidMessagesException();
        req.user_id = controller.getInputUser(did);
        req.refund_charged = refund;
        req.require_payment = !requirePayment;
        if (topicId != 0) {
            req.parent_peer = controller.getInputPeer(topicId);
            req.flags |= 2;
        }
        org.telegram.tgnet.ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            if (error != null) {
                org.telegram.messenger.FileLog.e("stopPaidMessages " + error.text);
            }
        });
    }

    /** How many Stars the user did has paid to message this account (or the monoforum topicId); 0 on an error. */
    public void getPaidRevenue(long did, long topicId, org.telegram.messenger.Utilities.Callback<Long> onResult) {
        org.telegram.messenger.MessagesController controller = org.telegram.messenger.MessagesController.getInstance(currentAccount);
        org.telegram.tgnet.TLRPC.TL_account_getPaidMessagesRevenue req = new org.telegram.tgnet.TLRPC.TL_account_getPaidMessagesRevenue();
        req.user_id = controller.getInputUser(did);
        if (topicId != 0) {
            req.parent_peer = controller.getInputPeer(topicId);
            req.flags |= 1;
        }
        org.telegram.tgnet.ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> org.telegram.messenger.AndroidUtilities.runOnUIThread(() ->
                onResult.run(response instanceof org.telegram.tgnet.TLRPC.TL_account_paidMessagesRevenue ? ((org.telegram.tgnet.TLRPC.TL_account_paidMessagesRevenue) response).stars_amount : 0L)));
    }

    private static final StarsController[] tonInstances = new StarsController[UserConfig.MAX_ACCOUNT_COUNT];

    /** Per account, the controller of the grams the user's channels earned (balance in nanograms). */
    public static StarsController getTonInstance(int account) {
        synchronized (StarsController.class) {
            if (tonInstances[account] == null) {
                tonInstances[account] = new StarsController(account);
            }
            return tonInstances[account];
        }
    }

    /** The balance as the servers last reported it; zero until they do. */
    private final TL_stars.StarsAmount balance = new TL_stars.StarsAmount();

    public TL_stars.StarsAmount getBalance() {
        return balance;
    }
}
