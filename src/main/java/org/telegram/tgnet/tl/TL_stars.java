package org.telegram.tgnet.tl;

import org.telegram.tgnet.TLObject;

/**
 * TL types of the stars namespace that the app reads: a unique (collectible) star gift, which a
 * user may wear as emoji status.
 */
public class TL_stars {

    public static abstract class StarGift extends TLObject {
        public int flags;
        public long id;
        public String title;
        public String slug;
        public int num;
    }

    public static class TL_starGiftUnique extends StarGift {
    }

    /** A saved star gift named to the server. */
    public static abstract class InputSavedStarGift extends TLObject {
    }

    /** A collectible gift by its slug. */
    public static class TL_inputSavedStarGiftSlug extends InputSavedStarGift {
        public String slug;
    }

    /** A gift saved on a chat's profile, by the chat and its saved id. */
    public static class TL_inputSavedStarGiftChat extends InputSavedStarGift {
        public org.telegram.tgnet.TLRPC.InputPeer peer;
        public long saved_id;
    }
}
