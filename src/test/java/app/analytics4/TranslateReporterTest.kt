package app.analytics4

import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Translation analytics reach Firebase Analytics; only a change of the global switch is kept as the
 * auto_translate_on user property, and a chat-scope change without a chat type sends nothing.
 */
@RunWith(RobolectricTestRunner::class)
class TranslateReporterTest {

    @Test
    fun switchChangesAreReportedAndTheGlobalOneKept() {
        val analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication())

        TranslateReporter.reportSwitchChange(true, "chat", "menu", null, 0)
        assertEquals(0, analytics.loggedEvents.count { it.name == "translate_switch_change" })

        TranslateReporter.reportSwitchChange(true, "chat", "menu", "group", 0)
        assertNull(analytics.getUserProperty("auto_translate_on"))

        TranslateReporter.reportSwitchChange(false, "global", "settings", null, 0)
        val events = analytics.loggedEvents.filter { it.name == "translate_switch_change" }
        assertEquals(2, events.size)
        assertEquals("group", events[0].params.getString("chat_type"))
        assertEquals("false", analytics.getUserProperty("auto_translate_on"))
    }
}
