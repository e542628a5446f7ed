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
}
