package app.analytics3

import app.analytics2.EventTracker
import com.mixpanel.android.mpmetrics.MixpanelAPI
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.telegram.messenger.ApplicationLoader
import java.io.File

/**
 * The app's EventTracker reaches Mixpanel through the reporter the start sets as its listener;
 * events sent before the client exists are queued and go out first, in order, once it does.
 */
@RunWith(RobolectricTestRunner::class)
class MixpanelReporterTest {

    @Test
    fun trackedEventsReachMixpanelInOrder() {
        val app = RuntimeEnvironment.getApplication()
        // Held as initMixpanel holds it, so the start-up's own initMixpanel (on IO) can't fill the gap.
        synchronized(ApplicationLoader::class.java) {
            ApplicationLoader.mMixpanelAPI = null
            EventTracker.trackNetworkTime(mapOf("path" to "/common/bootstrap", "duration" to 120))
            ApplicationLoader.mMixpanelAPI = MixpanelAPI.getInstance(app, "reporter-test", true)
        }
        MixpanelReporter.sendEvent("first_open", mapOf("n" to 1), true)

        val lines = File(app.filesDir, "mixpanel/reporter-test.jsonl").readLines().map { JSONObject(it) }
        assertEquals(listOf("network_time", "first_open"), lines.map { it.getString("event") })
        assertEquals("/common/bootstrap", lines[0].getJSONObject("properties").getString("path"))
    }
}
