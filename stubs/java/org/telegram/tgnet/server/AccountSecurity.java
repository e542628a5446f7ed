/*
 * Part of the messenger server stand-in (see MessengerServer): the account's two-step password and
 * its active sessions. The password is kept as its hash under a server salt; a check sends the hash
 * the client derives (TwoStepVerificationActivity.getPasswordHash), so the stand-in compares hashes
 * rather than running SRP. Sessions are seeded from the "sessions" list of the seed file; the first
 * one is this device, and auth.logOut ends it.
 */
package org.telegram.tgnet.server;

import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class AccountSecurity {

    private final SecureRandom random = new SecureRandom();
    private final ArrayList<TLRPC.TL_authorization> sessions = new ArrayList<>();
    private byte[] passwordSalt;
    private byte[] passwordHash;
    private String hint;
    private String email;

    AccountSecurity(List<MessengerServer.AccountSeed.SeedSession> seed) {
        int now = (int) (System.currentTimeMillis() / 1000);
        TLRPC.TL_authorization self = new TLRPC.TL_authorization();
        self.current = true;
        self.hash = 0;
        self.device_model = "Robolectric";
        self.platform = "Android";
        self.system_version = "SDK 35";
        self.app_name = "Messenger";
        self.app_version = "1.0";
        self.date_created = now;
        self.date_active = now;
        self.ip = "127.0.0.1";
        self.country = "";
        sessions.add(self);
        if (seed != null) {
            for (MessengerServer.AccountSeed.SeedSession s : seed) {
                TLRPC.TL_authorization a = new TLRPC.TL_authorization();
                a.hash = s.hash != 0 ? s.hash : random.nextLong() & Long.MAX_VALUE;
                a.device_model = s.device_model;
                a.platform = s.platform;
                a.system_version = s.system_version;
                a.app_name = s.app_name;
                a.app_version = s.app_version;
                a.date_created = s.date_active;
                a.date_active = s.date_active;
                a.ip = s.ip;
                a.country = s.country;
                sessions.add(a);
            }
        }
    }

    /** The answer to a password or session request, or null for any other request. */
    TLObject handle(TLObject request) {
        if (request instanceof TLRPC.TL_account_getPassword) {
            return password(new TLRPC.TL_account_password());
        } else if (request instanceof org.telegram.tgnet.tl.TL_account.getPassword) {
            return password(new org.telegram.tgnet.tl.TL_account.TL_password());
        } else if (request instanceof TLRPC.TL_account_getPasswordSettings) {
            if (!checkPassword(((TLRPC.TL_account_getPasswordSettings) request).password)) {
                return error(400, "PASSWORD_HASH_INVALID");
            }
            TLRPC.TL_account_passwordSettings res = new TLRPC.TL_account_passwordSettings();
            res.email = email;
            return res;
        } else if (request instanceof TLRPC.TL_account_updatePasswordSettings) {
            return updatePassword((TLRPC.TL_account_updatePasswordSettings) request);
        } else if (request instanceof TLRPC.TL_account_getAuthorizations) {
            TLRPC.TL_account_authorizations res = new TLRPC.TL_account_authorizations();
            res.authorization_ttl_days = 180;
            res.authorizations.addAll(sessions);
            return res;
        } else if (request instanceof TLRPC.TL_account_resetAuthorization) {
            long hash = ((TLRPC.TL_account_resetAuthorization) request).hash;
            for (int i = 0; i < sessions.size(); i++) {
                if (!sessions.get(i).current && sessions.get(i).hash == hash) {
                    sessions.remove(i);
                    return new TLRPC.TL_boolTrue();
                }
            }
            return error(400, "HASH_INVALID");
        } else if (request instanceof TLRPC.TL_auth_logOut) {
            sessions.removeIf(a -> a.current);
            return new TLRPC.TL_auth_loggedOut();
        } else if (request instanceof TLRPC.TL_auth_resetAuthorizations) {
            sessions.removeIf(a -> !a.current);
            return new TLRPC.TL_boolTrue();
        }
        return null;
    }

    private TLRPC.account_Password password(TLRPC.account_Password res) {
        res.has_password = passwordHash != null;
        res.hint = hint;
        if (passwordHash != null) {
            TLRPC.TL_passwordKdfAlgoSHA256 current = new TLRPC.TL_passwordKdfAlgoSHA256();
            current.salt = passwordSalt.clone();
            res.current_algo = current;
        }
        TLRPC.TL_passwordKdfAlgoSHA256 next = new TLRPC.TL_passwordKdfAlgoSHA256();
        next.salt = new byte[32];
        random.nextBytes(next.salt);
        res.new_algo = next;
        return res;
    }

    private boolean checkPassword(TLRPC.InputCheckPasswordSRP check) {
        if (passwordHash == null) {
            return check == null || check instanceof TLRPC.TL_inputCheckPasswordEmpty;
        }
        return check instanceof TLRPC.TL_inputCheckPasswordSRP
                && Arrays.equals(passwordHash, ((TLRPC.TL_inputCheckPasswordSRP) check).M1);
    }

    /** Sets, changes or (with no new algorithm) removes the password, after checking the current one. */
    private TLObject updatePassword(TLRPC.TL_account_updatePasswordSettings req) {
        if (!checkPassword(req.password)) {
            return error(400, "PASSWORD_HASH_INVALID");
        }
        TLRPC.TL_account_passwordInputSettings settings = req.new_settings;
        if (settings == null) {
            return error(400, "NEW_SETTINGS_INVALID");
        }
        if (settings.new_algo == null || settings.new_algo instanceof TLRPC.TL_passwordKdfAlgoUnknown) {
            passwordHash = null;
            passwordSalt = null;
            hint = null;
            email = null;
            return new TLRPC.TL_boolTrue();
        }
        if (!(settings.new_algo instanceof TLRPC.TL_passwordKdfAlgoSHA256)
                || settings.new_password_hash == null || settings.new_password_hash.length != 32) {
            return error(400, "NEW_SALT_INVALID");
        }
        if (settings.hint != null && settings.hint.length() > 128) {
            return error(400, "PASSWORD_HINT_INVALID");
        }
        passwordSalt = ((TLRPC.TL_passwordKdfAlgoSHA256) settings.new_algo).salt.clone();
        passwordHash = settings.new_password_hash.clone();
        hint = settings.hint;
        if (settings.email != null) {
            email = settings.email;
        }
        return new TLRPC.TL_boolTrue();
    }

    private static TLRPC.TL_error error(int code, String text) {
        TLRPC.TL_error error = new TLRPC.TL_error();
        error.code = code;
        error.text = text;
        return error;
    }
}
