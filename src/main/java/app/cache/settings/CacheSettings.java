/*
 * Singleton that reads and writes cache preferences. The keep-time option and the size-limit
 * switch live in the global main settings, while the size limit lives in SharedConfig preferences.
 * enforceCacheLimit keeps the local limit at or below the general "cache_limit" value.
 */
package app.cache.settings;

import org.telegram.messenger.CacheByChatsController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.SharedConfig;

public final class CacheSettings {
    public static final CacheSettings INSTANCE = new CacheSettings();

    public static final String KEY_CACHE_TIME = "lanmerex_cache_time";
    public static final String KEY_CACHE_SIZE = "lanmerex_cache_size";
    public static final String KEY_CACHE_SIZE_ENABLED = "lanmerex_cache_size_enable";

    public static void enforceCacheLimit() {
        // A missing key reads as Integer.MAX_VALUE, so an absent general limit never lowers the
        // local one.
        int telegramLimit = SharedConfig.getPreferences().getInt("cache_limit", Integer.MAX_VALUE);
        int localLimit = getCacheSizeLimit();
        // The limit is only ever lowered: local 5000 with a general limit of 2000 becomes 2000,
        // while local 1000 stays.
        if (localLimit > telegramLimit) {
            setCacheSizeLimit(telegramLimit);
        }
    }

    public static void setCacheTimeOption(int option) {
        // Values outside 0..3 are dropped silently and the stored option is kept.
        // getKeepMediaSeconds treats 0 as forever.
        if (option < 0 || option > 3) {
            return;
        }
        MessagesController.getGlobalMainSettings()
                .edit()
                .putInt(KEY_CACHE_TIME, option)
                .apply();
    }

    public static int getCacheTimeOption() {
        return MessagesController.getGlobalMainSettings()
                .getInt(KEY_CACHE_TIME, 1);
    }

    public static void setCacheSizeLimit(int millionBytes) {
        // The value is stored as given, with no unit conversion.
        SharedConfig.getPreferences()
                .edit()
                .putInt(KEY_CACHE_SIZE, millionBytes)
                .apply();
    }

    public static int getCacheSizeLimit() {
        // An unset limit reads as Integer.MAX_VALUE, which means unlimited, and enforceCacheLimit
        // compares against it.
        return SharedConfig.getPreferences().getInt(KEY_CACHE_SIZE, Integer.MAX_VALUE);
    }

    public static void setSizeLimitEnabled(boolean enabled) {
        MessagesController.getGlobalMainSettings()
                .edit()
                .putBoolean(KEY_CACHE_SIZE_ENABLED, enabled)
                .apply();
    }

    public static boolean isSizeLimitEnabled() {
        return MessagesController.getGlobalMainSettings()
                .getBoolean(KEY_CACHE_SIZE_ENABLED, true);
    }

    public static long getSizeLimitBytes() {
        int optionValue = getCacheSizeLimit();
        switch (optionValue) {
            case -1:
                return 300L * 1024 * 1024;
            case -2:
                return 1000L * 1024 * 1024;
            default:
                return (long) optionValue * 1000 * 1024 * 1024;
        }
    }

    // Option 1, 2 and 3 keep media for a day, a week and a month; any other value keeps it forever
    public static long getKeepMediaSeconds() {
        int option = getCacheTimeOption();
        return CacheByChatsController.getDaysInSeconds(
                option == 1
                        ? CacheByChatsController.KEEP_MEDIA_ONE_DAY
                        : option == 2
                        ? CacheByChatsController.KEEP_MEDIA_ONE_WEEK
                        : option == 3
                        ? CacheByChatsController.KEEP_MEDIA_ONE_MONTH
                        : CacheByChatsController.KEEP_MEDIA_FOREVER
        );
    }
}
