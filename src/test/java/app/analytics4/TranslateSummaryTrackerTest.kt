package app.analytics4

import com.google.firebase.analytics.FirebaseAnalytics
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * A dialog's translate summary goes out once a day for the signed-in account: the source language
 * counted once per sender, the first message's outcome and its time in ms; a second tracker for
 * the same dialog that day sends nothing, another dialog sends its own.
 */
@RunWith(RobolectricTestRunner::class)
class TranslateSummaryTrackerTest {

    private fun summaries() = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication())
        .loggedEvents.filter { it.name == "translate_chat_summary" }

    @Test
    fun summaryIsSentOncePerDialogAndDay() {
        SignedInAccount.logIn()
        val before = summaries().size

        val tracker = TranslateSummaryTracker(0, 42L, "private")
        assertEquals(true, tracker.isNewDay())
        tracker.recordMessage(5L, 11, "de", "de", 1_000_000_000L)
        tracker.recordMessage(6L, 11, "de", "de", 1_100_000_000L)
        tracker.recordMessage(7L, 12, "en", "en", 1_200_000_000L)
        tracker.setOutcome(5L, "success", 2_500_000_000L)
        tracker.report("fr", false)

        val sent = summaries().drop(before).single().params
        assertEquals("de", sent.getString("src_lang"))
        assertEquals("fr", sent.getString("target_lang"))
        assertEquals("success", sent.getString("result"))
        assertEquals("1500", sent.getString("duration_ms"))
        assertEquals("2", sent.getString("msg_count"))
        assertEquals("translated", sent.getString("translate_status"))

        val again = TranslateSummaryTracker(0, 42L, "private")
        assertEquals(false, again.isNewDay())
        again.report("fr", true)
        TranslateSummaryTracker(0, 43L, "group").report(null, true)
        val later = summaries().drop(before + 1)
        assertEquals(listOf("no_need"), later.map { it.params.getString("translate_status") })
    }
}
