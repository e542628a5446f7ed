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
}
