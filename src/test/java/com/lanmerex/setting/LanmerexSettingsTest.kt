package com.lanmerex.setting

import app.messagefilter.AccountInstance2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Settings rules: switching the unread-summary entry off drops each account's cached items; the chat-list title ignores the default name. */
@RunWith(RobolectricTestRunner::class)
class LanmerexSettingsTest {

    @Test
    fun unreadSummaryOffClearsAccountCachesAndTitleFallsBack() {
        val settings = LanmerexSettings.instance
        settings.isUnreadSummaryEntry = true
        val cache = AccountInstance2.getInstance(1).getCache()
        cache.getOrCreate(42L, 0, 100)
        assertNotNull(cache.get(42L))

        settings.isUnreadSummaryEntry = false
        assertNull(cache.get(42L))
        assertFalse(settings.isUnreadSummaryEntry)

        settings.chatListTitle = "Lanmerex"
        assertNull(settings.chatListTitle)
        settings.chatListTitle = "Work"
        assertEquals("Work", settings.chatListTitle)
    }
}
