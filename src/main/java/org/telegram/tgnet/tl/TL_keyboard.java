package org.telegram.tgnet.tl;

import org.telegram.tgnet.TLObject;

/**
 * TL types of bot keyboard buttons: a button carries its text, its URL or callback data, and a
 * type that says what pressing it does (open a URL, send callback data, ask for the phone, ...).
 * TLRPC.KeyboardButton, the buttons of reply markups, is a KeyboardButtonProto.
 */
public class TL_keyboard {

    /** What pressing a button does. */
    public static abstract class ButtonType extends TLObject {
    }

    public static abstract class KeyboardButtonProto extends TLObject {
        public String text;
        public String url;
        public byte[] data;
        public ButtonType type;
    }

    public static class KeyboardInlineButton extends KeyboardButtonProto {
    }

    public static class TL_buttonTypeDefault extends ButtonType {
    }

    public static class TL_buttonTypeRequestGeoLocation extends ButtonType {
    }

    public static class TL_buttonTypeRequestPeer extends ButtonType {
    }

    public static class TL_buttonTypeRequestPhone extends ButtonType {
    }

    public static class TL_buttonTypeSimpleWebView extends ButtonType {
    }

    public static class TL_inlineButtonTypeBuy extends ButtonType {
    }

    public static class TL_inlineButtonTypeCallback extends ButtonType {
    }

    public static class TL_inlineButtonTypeCopy extends ButtonType {
    }

    public static class TL_inlineButtonTypeSwitchInline extends ButtonType {
        /** The inline query the picked chat's composer gets after "@bot ". */
        public String query;
    }

    public static class TL_inlineButtonTypeUrl extends ButtonType {
    }

    public static class TL_inlineButtonTypeUrlAuth extends ButtonType {
    }

    public static class TL_inlineButtonTypeUserProfile extends ButtonType {
    }

    public static class TL_inlineButtonTypeWebView extends ButtonType {
    }
}
