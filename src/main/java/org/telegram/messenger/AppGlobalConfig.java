package org.telegram.messenger;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Per-account settings the servers hand the client, each read through its own value. */
public class AppGlobalConfig {

    private static final AppGlobalConfig[] Instance = new AppGlobalConfig[UserConfig.MAX_ACCOUNT_COUNT];

    public static AppGlobalConfig getInstance(int num) {
        AppGlobalConfig local = Instance[num];
        if (local == null) {
            synchronized (AppGlobalConfig.class) {
                local = Instance[num];
                if (local == null) {
                    Instance[num] = local = new AppGlobalConfig();
                }
            }
        }
        return local;
    }

    /** The collectible gifts (slugs without their number) whose backdrop may colour the wallet card. */
    public final StringSetValue walletCardBgGifts = new StringSetValue();

    public static class StringSetValue {
        private volatile Set<String> value = Collections.emptySet();

        public Set<String> get() {
            return value;
        }

        public void set(Set<String> value) {
            this.value = value == null ? Collections.emptySet() : Collections.unmodifiableSet(new HashSet<>(value));
        }
    }

    /** Whether the servers turned widgets in rich messages off for this account. */
    public final BooleanValue widgetsDisabled = new BooleanValue();

    public static class BooleanValue {
        private volatile boolean value;

        public boolean get() {
            return value;
        }

        public void set(boolean value) {
            this.value = value;
        }
    }
}
