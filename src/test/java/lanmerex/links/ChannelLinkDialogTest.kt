package lanmerex.links

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.telegram.ui.LaunchActivity

/** The tools page's group link: outside Russian and Chinese locales it opens the default channel's link. */
@RunWith(RobolectricTestRunner::class)
class ChannelLinkDialogTest {
    @Test
    fun defaultLocaleOpensDefaultChannel() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        ChannelLinkDialog.openChannel(activity)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://t.me/example_channel_c", started.dataString)
    }
}
