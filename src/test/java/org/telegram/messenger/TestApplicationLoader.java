package org.telegram.messenger;

import backend.server.BackendServer;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.telegram.tgnet.ConnectionsManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * The application the tests run under (robolectric.properties): Robolectric keeps static state from
 * one test to the next, so each test starts as a fresh process would, with no signed-in account, new
 * account controllers, language and key-value stores, a messenger stand-in read again from its
 * seed, a backend stand-in (kept running at its address) with nothing stored yet and no analytics
 * recorded. The notification centres stay: singletons that registered with them once keep listening.
 */
public class TestApplicationLoader extends ApplicationLoader {

    @Override
    public void onCreate() {
        try {
            for (Class<?> clazz : new Class<?>[]{UserConfig.class, AccountInstance.class, MessagesController.class,
                    MessagesStorage.class, ContactsController.class, NotificationsController.class, MediaDataController.class,
                    DownloadController.class, SendMessagesHelper.class, FileLoader.class, ChatThemeController.class}) {
                Arrays.fill((Object[]) field(clazz, "Instance").get(null), null);
            }
            Arrays.fill(com.lanmerex.language.TranslationManager.instances, null);
            Arrays.fill((Object[]) field(org.telegram.ui.Wallet.GramWallet.class, "instances").get(null), null);
            Arrays.fill((Object[]) field(com.lanmerex.config.UserConfig.class, "instances").get(null), null);
            Arrays.fill((Object[]) field(app.message.summary.AccountSession.class, "sessions").get(null), null);
            Arrays.fill((Object[]) field(com.lanmerex.download.DownloadManager.class, "instances").get(null), null);
            app.bot.ForegroundAccountState.INSTANCE.getSessions().clear();
            app.bot.ForegroundAccountState.INSTANCE.setCurrentSession(null);
            ((java.util.Map<?, ?>) field(app.db.migration.TimelineDatabaseHolder.class, "databases").get(null)).clear();
            field(LocaleController.class, "Instance").set(null, null);
            // the home's last chosen tab is kept for the process; a fresh one starts on the chats tab
            com.lanmerex.language.DisplayModelSelectActivity.displayMode = -1;
            com.lanmerex.main.HomeFragment.Companion.setSelectedTabId(com.lanmerex.main.HomeFragment.Companion.getMessageTabId());
            ((java.util.Map<?, ?>) field(com.tencent.mmkv.MMKV.class, "instances").get(null)).clear();
            field(com.tencent.mmkv.MMKV.class, "rootDir").set(null, null);
            app.mmkv.MmkvLibLoader.mmkvInstances.clear();
            field(Class.forName("org.telegram.tgnet.server.MessengerServer"), "instance").set(null, null);
            // a call a failed test left running, with its screen, floating window and picture-in-picture session
            field(org.telegram.messenger.voip.VoIPService.class, "sharedInstance").set(null, null);
            field(org.telegram.ui.VoIPFragment.class, "instance").set(null, null);
            field(org.telegram.ui.Components.voip.VoIPPiPView.class, "instance").set(null, null);
            field(org.telegram.ui.Components.voip.VoIPPipContent.class, "instance").set(null, null);
            field(org.telegram.utils.pip.PipCoordinator.class, "instance").set(null, null);
            org.telegram.ui.GroupCallActivity.groupCallInstance = null;
            org.telegram.ui.GroupCallActivity.groupCallUiVisible = false;
            field(org.telegram.ui.Components.GroupCallPip.class, "instance").set(null, null);
            field(org.telegram.ui.Components.voip.GroupCallPipContent.class, "instance").set(null, null);
            field(org.telegram.ui.Components.voip.RtmpStreamPipContent.class, "instance").set(null, null);
            field(ConnectionsManager.class, "requestHandler").set(null, null);
            ((java.util.Map<?, ?>) field(org.telegram.utils.twidget.WidgetMedia.class, "entries").get(null)).clear();
            field(ConnectionsManager.class, "handlerLookedUp").set(null, false);
            BackendServer backend = (BackendServer) field(BackendServer.class, "shared").get(null);
            File[] stored = backend != null ? backend.stateDir().listFiles(File::isFile) : null;
            for (File file : stored != null ? stored : new File[0]) {
                file.delete();
            }
            Object settings = com.lanmerex.setting.LanmerexSettings.Companion.getInstance();
            for (Field cache : settings.getClass().getDeclaredFields()) {
                if (cache.getType() == boolean.class || cache.getType() == Boolean.class || cache.getType() == Integer.class) {
                    cache.setAccessible(true);
                    cache.set(settings, cache.getType() == boolean.class ? Boolean.FALSE : null);
                }
            }
            AndroidUtilities.photoSize = null;
            FirebaseAnalytics analytics = (FirebaseAnalytics) field(FirebaseAnalytics.class, "instance").get(null);
            if (analytics != null) {
                ((java.util.List<?>) field(FirebaseAnalytics.class, "events").get(analytics)).clear();
                ((java.util.Map<?, ?>) field(FirebaseAnalytics.class, "userProperties").get(analytics)).clear();
            }
            com.android.billingclient.api.BillingClient.setStore(com.android.billingclient.api.BillingClient.BillingResponseCode.OK);
            field(BillingController.class, "instance").set(null, null);
            com.google.firebase.remoteconfig.FirebaseRemoteConfig.setServerValues(java.util.Collections.emptyMap());
            field(com.google.firebase.remoteconfig.FirebaseRemoteConfig.class, "activated").set(com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance(), java.util.Collections.emptyMap());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        UserConfig.selectedAccount = 0;
        super.onCreate();
    }

    private static Field field(Class<?> clazz, String name) throws NoSuchFieldException {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
