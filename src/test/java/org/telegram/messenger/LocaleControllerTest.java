package org.telegram.messenger;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.tgnet.TLRPC;

@RunWith(RobolectricTestRunner.class)
public class LocaleControllerTest {

    @Test
    public void pluralsFollowEnglishRules() {
        assertEquals("1 member", LocaleController.formatPluralString("Members", 1));
        assertEquals("0 members", LocaleController.formatPluralString("Members", 0));
        assertEquals("2 days", LocaleController.formatPluralString("Days", 2));
        assertEquals("%1$d day", LocaleController.getPluralString("Days", 1));
        assertEquals("12,345 members", LocaleController.formatPluralStringComma("Members", 12345));
        assertEquals("1 234 567 subscribers", LocaleController.formatPluralStringComma("Subscribers", 1234567, ' '));
    }

    @Test
    public void pluralsComeFromTheSavedLanguagePack() throws Exception {
        MessagesController.getGlobalMainSettings().edit().putString("language", new org.json.JSONObject()
                .put("name", "Deutsch").put("nameEnglish", "German").put("shortName", "de").put("pluralLangCode", "de")
                .put("values", new org.json.JSONObject().put("Members_one", "%1$d Mitglied").put("Members_other", "%1$d Mitglieder"))
                .toString()).commit();
        java.lang.reflect.Field instance = LocaleController.class.getDeclaredField("Instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertEquals("1 Mitglied", LocaleController.formatPluralString("Members", 1));
        assertEquals("3 Mitglieder", LocaleController.formatPluralString("Members", 3));
        assertEquals("2 days", LocaleController.formatPluralString("Days", 2));
    }

    @Test
    public void stringsByIdAndKeyAndFormatted() {
        assertEquals("Yesterday", LocaleController.getString(R.string.Yesterday));
        assertEquals("Yesterday", LocaleController.getString("Yesterday"));
        assertEquals("Yesterday", LocaleController.getString("Yesterday", R.string.Yesterday));
        assertEquals("LOC_ERR: NoSuchKey", LocaleController.getString("NoSuchKey"));
        assertEquals("a-b", LocaleController.formatSpannable("%1$s-%2$s", "a", "b").toString());
        assertEquals("b a", LocaleController.formatSpannable("%2$s %1$s", "a", "b").toString());
    }

    @Test
    public void numbersShortenAndGroup() {
        assertEquals("999", LocaleController.formatShortNumber(999, null));
        assertEquals("1.2K", LocaleController.formatShortNumber(1234, null));
        assertEquals("15K", LocaleController.formatShortNumber(15000, null));
        assertEquals("2.5M", LocaleController.formatShortNumber(2_500_000, null));
        int[] rounded = new int[1];
        LocaleController.formatShortNumber(1299, rounded);
        assertEquals(1200, rounded[0]);
        assertEquals("-1,000", LocaleController.formatNumber(-1000, ','));
        assertEquals("100", LocaleController.formatNumber(100, ','));
    }

    @Test
    public void userStatusFollowsExpiry() {
        TLRPC.User user = new TLRPC.TL_user();
        user.id = 42;
        long now = System.currentTimeMillis() / 1000;
        user.status = new TLRPC.TL_userStatusOnline();
        user.status.expires = (int) (now + 60);
        boolean[] online = new boolean[1];
        assertEquals("online", LocaleController.formatUserStatus(0, user, online));
        assertEquals(true, online[0]);

        user.status = new TLRPC.TL_userStatusOffline();
        user.status.expires = (int) (now - 5 * 60 - 10);
        assertEquals("last seen 5 minutes ago", LocaleController.formatUserStatus(0, user, online));
        assertEquals(false, online[0]);
        user.status.expires = (int) (now - 61);
        assertEquals("last seen 1 minute ago", LocaleController.formatUserStatus(0, user));
    }
}
