package org.telegram.messenger;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.tl.TL_account;

import app.settings.UserConfig2;

/**
 * Hands the device's push token to the messenger server for every logged-in account. The token
 * comes from the push service a provider stands for (getPushType says which); a null token means
 * the device has none, which is only recorded.
 */
public class PushListenerController {

    /** Firebase Cloud Messaging, the push service of Google Play services. */
    public static final int PUSH_TYPE_FIREBASE = 2;

    /** The push service the app gets its token from. */
    public interface IPushListenerServiceProvider {
        boolean hasServices();

        void onRequestPushToken();

        int getPushType();
    }

    /** The push service of Google Play services; it exists only where that package is installed and enabled. */
    public static final class GooglePushListenerServiceProvider implements IPushListenerServiceProvider {

        public static final GooglePushListenerServiceProvider INSTANCE = new GooglePushListenerServiceProvider();

        private static final String GMS_PACKAGE = "com.google.android.gms";

        private Boolean hasServices;

        private GooglePushListenerServiceProvider() {
        }

        @Override
        public boolean hasServices() {
            if (hasServices == null) {
                try {
                    ApplicationInfo info = ApplicationLoader.applicationContext.getPackageManager().getApplicationInfo(GMS_PACKAGE, 0);
                    hasServices = info.enabled;
                } catch (PackageManager.NameNotFoundException e) {
                    hasServices = false;
                }
            }
            return hasServices;
        }

        /**
         * The messaging SDK is not in this build, so the token it last handed over (kept as
         * pushString2) is registered again; none yet counts as no token.
         */
        @Override
        public void onRequestPushToken() {
            String token = UserConfig2.INSTANCE.getPushString();
            sendRegistrationToServer(getPushType(), TextUtils.isEmpty(token) ? null : token);
        }

        @Override
        public int getPushType() {
            return PUSH_TYPE_FIREBASE;
        }
    }

    /**
     * Keeps the token and its type (pushString2, pushType in "userconfing") and registers it with
     * the server for each logged-in account, naming the other logged-in users of this device. A
     * null or empty token clears the kept one and registers nothing.
     */
    public static void sendRegistrationToServer(int pushType, String token) {
        SharedPreferences preferences = ApplicationLoader.applicationContext.getSharedPreferences("userconfing", Context.MODE_PRIVATE);
        if (TextUtils.isEmpty(token)) {
            preferences.edit().remove("pushString2").putInt("pushType", pushType).apply();
            UserConfig2.INSTANCE.setPushString("");
            FileLog.d("push: no token for push type " + pushType);
            return;
        }
        preferences.edit().putString("pushString2", token).putInt("pushType", pushType).apply();
        UserConfig2.INSTANCE.setPushString(token);
        for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
            if (!UserConfig.getInstance(a).isClientActivated()) {
                continue;
            }
            TL_account.registerDevice req = new TL_account.registerDevice();
            req.token_type = pushType;
            req.token = token;
            req.secret = new byte[0];
            for (int b = 0; b < UserConfig.MAX_ACCOUNT_COUNT; b++) {
                if (b != a && UserConfig.getInstance(b).isClientActivated()) {
                    req.other_uids.add(UserConfig.getInstance(b).getClientUserId());
                }
            }
            final int account = a;
            ConnectionsManager.getInstance(a).sendRequest(req, (response, error) -> {
                if (error != null) {
                    FileLog.e("push: registration of account " + account + " failed: " + error.text);
                }
            });
        }
    }
}
