package app.search2
import backend.server.BackendServer

import app.ids.NetworkProbeManager
import com.galvoto.telegramclassifier.ContentLabel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import telegram.message.TelegramSearchContent

/**
 * The search-text classifier: the ads policy holds ADS to its own 0.9 cut-off while other labels
 * use the default, SAFE never gets one; without the installed native model the classifier gives no
 * verdict (null), so a caller keeps its own filtering.
 */
@RunWith(RobolectricTestRunner::class)
class SearchClassifierTest {

    @Test
    fun adsPolicyThresholds() {
        val ads = ClassifierPolicies.INSTANCE.adsPolicy
        assertEquals(0.9f, ads.thresholdFor(ContentLabel.ADS))
        assertEquals(0.86f, ads.thresholdFor(ContentLabel.NSFW))
        assertTrue(runCatching { LabelThresholds(0.86f, mapOf(ContentLabel.SAFE to 0.5f)) }.isFailure)
    }

    @Test
    fun noModelNoVerdict() = runBlocking {
        BackendServer.start()
        val classifier = NetworkProbeManager.getNetworkDao()
        assertEquals(emptyList<ClassificationResult>(), classifier.classifyAll(emptyList()))
        assertNull(classifier.classifyAll(listOf(TelegramSearchContent("Buy now, discount at t.me/shop"))))
    }
}
