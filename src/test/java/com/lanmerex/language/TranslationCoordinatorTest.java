package com.lanmerex.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.RestrictedLanguagesSelectActivity;

import java.util.ArrayList;
import java.util.Collections;

import lazyinit.LazyFactory;
import lazyinit.LazyValue;

@RunWith(RobolectricTestRunner.class)
public class TranslationCoordinatorTest {

    private static TranslateCallback local(ArrayList<String> log) {
        return new TranslateCallback() {
            @Override
            public boolean translateText(long dialogId, TLRPC.TL_messages_translateText request, Integer classGuid, TranslateResultCallback callback) {
                return false;
            }

            @Override
            public void onReset() {
                log.add("local");
            }

            @Override
            public void clearTranslation(long dialogId) {
            }
        };
    }

    @Test
    public void failedResetRollsTheChangeBack() {
        ArrayList<String> log = new ArrayList<>();
        int[] resets = {0};
        TranslationCoordinator coordinator = TranslationCoordinator.create(0, null, null, null, new MessageLockRegistry(), local(log),
                () -> {
                    if (resets[0]++ == 0) throw new IllegalStateException("first reset fails");
                    log.add("reset");
                }, () -> log.add("cleanup"));
        coordinator.refresh(() -> log.add("apply"), () -> log.add("rollback"));
        assertEquals(java.util.Arrays.asList("apply", "local", "rollback", "local", "reset"), log);

        log.clear();
        coordinator.release(() -> log.add("after"));
        assertEquals(java.util.Arrays.asList("cleanup", "local", "after"), log);
    }

    @Test
    public void lazyHelperIsBuiltOnlyOnRead() {
        int[] built = {0};
        LazyValue<String> lazy = LazyFactory.create(() -> "helper" + (++built[0]));
        assertFalse(lazy.isInitialized());
        assertEquals("helper1", lazy.getValue());
        assertEquals("helper1", lazy.getValue());
        assertTrue(lazy.isInitialized());
        assertEquals(1, built[0]);
    }

    @Test
    public void restrictedLanguagesDefaultToTheAppLanguage() {
        assertEquals(Collections.singleton("en"), RestrictedLanguagesSelectActivity.getRestrictedLanguages());
        RestrictedLanguagesSelectActivity.setRestrictedLanguages(new java.util.HashSet<>(java.util.Arrays.asList("DE", "pt_BR")));
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("de", "pt-br")), RestrictedLanguagesSelectActivity.getRestrictedLanguages());
        assertTrue(RestrictedLanguagesSelectActivity.matchesLanguage("pt", "pt-BR"));
        assertFalse(RestrictedLanguagesSelectActivity.matchesLanguage("pt-PT", "pt-BR"));
    }
}
