package org.telegram.tgnet.tl;

import org.telegram.tgnet.TLObject;

/**
 * TL types of bot keyboard buttons: an inline button carries its text and a type that says what
 * pressing it does (open a URL, send callback data, ask for the phone, ...).
 */
public class TL_keyboard {

    /** What a button does. */
    public static abstract class KeyboardButtonProto extends TLObject {
        public String url;
        public byte[] data;
        public String query;
    }

    public static class KeyboardInlineButton extends TLObject {
        public String text;
        public KeyboardButtonProto type;
    }

    public static class TL_buttonTypeDefault extends KeyboardButtonProto {
    }

    public static class TL_buttonTypeRequestGeoLocation extends KeyboardButtonProto {
    }

    public static class TL_buttonTypeRequestPeer extends KeyboardButtonProto {
    }

    public static class TL_buttonTypeRequestPhone extends KeyboardButtonProto {
    }

    public static class TL_buttonTypeSimpleWebView extends KeyboardButtonProto {
    }

    public static class TL_inlineButtonTypeBuy extends KeyboardButtonProto {
    }

    public static class TL_inlineButtonTypeCallback extends KeyboardButtonProto {
    }

    public static class TL_inlineButtonTypeCopy extends KeyboardButtonProto {
    }

    public static class TL_inlineButtonTypeSwitchInline extends KeyboardButtonProto {
    }

    public static class TL_inlineButtonTypeUrl extends KeyboardButtonProto {
    }

    public static class TL_inlineButtonTypeUrlAuth extends KeyboardButtonProto {
    }

    public static class TL_inlineButtonTypeUserProfile extends KeyboardButtonProto {
    }

    public static class TL_inlineButtonTypeWebView extends KeyboardButtonProto {
    }
}
