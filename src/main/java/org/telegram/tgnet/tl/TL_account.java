package org.telegram.tgnet.tl;

import org.telegram.tgnet.TLMethod;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

/**
 * TL types of the account namespace: the two-step password state, birthdays and privacy. The
 * privacy request and answer here are the TLRPC ones under their namespaced names, so the server
 * treats both alike.
 */
public class TL_account {

    /** The two-step password state: TLRPC.account_Password under its namespaced name. */
    public static abstract class Password extends TLRPC.account_Password {
        public int flags;
    }

    public static class TL_password extends Password {
    }

    public static class getPassword extends TLMethod<Password> {
    }

    public static class TL_birthday extends TLObject {
        public int flags;
        public int day;
        public int month;
        public int year;
    }

    public static class privacyRules extends TLRPC.TL_account_privacyRules {
    }

    public static class setPrivacy extends TLRPC.TL_account_setPrivacy {
    }

    public static class setGlobalPrivacySettings extends TLMethod<TLRPC.GlobalPrivacySettings> {
        public TLRPC.GlobalPrivacySettings settings;
    }

    public static class getGlobalPrivacySettings extends TLMethod<TLRPC.GlobalPrivacySettings> {
    }

    /** Registers the device's push token of a push service (token_type) for the account. */
    public static class registerDevice extends TLMethod<TLObject> {
        public int flags;
        public boolean no_muted;
        public int token_type;
        public String token;
        public boolean app_sandbox;
        public byte[] secret;
        public java.util.ArrayList<Long> other_uids = new java.util.ArrayList<>();
    }

    /** Sets (or with TL_emojiStatusEmpty clears) the signed-in user's emoji status. */
    public static class updateEmojiStatus extends TLMethod<TLObject> {
        public TLRPC.EmojiStatus emoji_status;
    }

    /** The emoji statuses the server offers for picking; hash 0 asks for the full list. */
    public static class getDefaultEmojiStatuses extends TLMethod<TLObject> {
        public long hash;
    }

    public static class TL_emojiStatuses extends TLObject {
        public long hash;
        public java.util.ArrayList<TLRPC.EmojiStatus> statuses = new java.util.ArrayList<>();
    }
}
