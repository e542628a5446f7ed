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
        /** A unique gift's model, pattern and backdrop. */
        public java.util.ArrayList<StarGiftAttribute> attributes = new java.util.ArrayList<>();

        /** The sticker that shows the gift: its model's. */
        public org.telegram.tgnet.TLRPC.Document getDocument() {
            for (StarGiftAttribute attribute : attributes) {
                if (attribute instanceof starGiftAttributeModel) {
                    return ((starGiftAttributeModel) attribute).document;
                }
            }
            return null;
        }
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

    public static abstract class StarGiftAttribute extends TLObject {
        public String name;
        public int rarity_permille;
    }

    public static class starGiftAttributeModel extends StarGiftAttribute {
        public org.telegram.tgnet.TLRPC.Document document;
    }

    /** The symbol repeated over a unique gift's backdrop. */
    public static class starGiftAttributePattern extends StarGiftAttribute {
        public org.telegram.tgnet.TLRPC.Document document;
    }

    /** A unique gift's backdrop: a radial gradient from center_color to edge_color (RGB). */
    public static class starGiftAttributeBackdrop extends StarGiftAttribute {
        public int backdrop_id;
        public int center_color;
        public int edge_color;
        public int pattern_color;
        public int text_color;
    }

    /** A gift as kept on a profile. */
    public static class SavedStarGift extends TLObject {
        public StarGift gift;
    }

    /** An amount of stars (or, for the gram balance, nanograms). */
    public static class StarsAmount extends TLObject {
        public long amount;
    }
}
