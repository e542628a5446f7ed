package membership

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.common.MainEntranceHelper
import com.lanmerex.explore.fragment.VideoFragment
import com.lanmerex.video.VideoFloatLayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.telegram.messenger.MessagesController
import org.telegram.messenger.R
import org.telegram.ui.LaunchActivity

/**
 * The video feed's limit layer, once the free day's videos are used up, offers the membership: its
 * button runs the purchase through BillingController, the store answers unpaid, so the app says the
 * store can't sell it and the feed stays blocked.
 */
@RunWith(RobolectricTestRunner::class)
class LimitLayerPurchaseTest {

    private fun find(view: View, text: String): View? {
        if (view is TextView && view.text.toString() == text && view.isShown) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), text)?.let { return it }
        return null
    }

    @Test
    fun purchaseFromTheLimitLayerEndsUnpaid() {
        BackendServer.start()
        SignedInAccount.logIn()
        MessagesController.getGlobalMainSettings().edit().clear().commit()
        try {
            val counter = VideoFloatLayer(RuntimeEnvironment.getApplication())
            repeat(VideoFloatLayer.FREE_VIDEOS_PER_DAY) { counter.onPlayFinished() }
            val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
            val feed = MainEntranceHelper.newVideoFragment() as VideoFragment
            activity.presentFragment(feed)
            ShadowLooper.idleMainLooper()

            val buy = find(feed.fragmentView!!, RuntimeEnvironment.getApplication().getString(R.string.VideoLimitPurchase))
            buy!!.performClick()
            val until = System.currentTimeMillis() + 5_000
            while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < until) {
                ShadowLooper.idleMainLooper()
                Thread.sleep(10)
            }
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.MembershipPurchaseUnavailable),
                ShadowToast.getTextOfLatestToast())
            assertEquals(MembershipState.STATE_UNPAID, MembershipState.state)
            assertTrue(VideoFloatLayer.isBlocked())
            assertTrue(find(feed.fragmentView!!, RuntimeEnvironment.getApplication().getString(R.string.VideoLimitPurchase)) != null)
            activity.actionBarLayout.removeAllFragments()
        } finally {
            MessagesController.getGlobalMainSettings().edit().clear().commit()
        }
    }
}
