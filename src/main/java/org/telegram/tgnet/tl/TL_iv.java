package org.telegram.tgnet.tl;

import org.telegram.tgnet.TLObject;

/**
 * TL types of instant-view pages and rich messages: a Page (an article laid out in blocks) and a
 * RichMessage (a message whose text is such a page). Members are added as callers need them.
 */
public class TL_iv {

    public static abstract class Page extends TLObject {
    }

    public static abstract class RichMessage extends TLObject {
    }
}
