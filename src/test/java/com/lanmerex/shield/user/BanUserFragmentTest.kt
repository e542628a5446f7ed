package com.lanmerex.shield.user

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.httpclient.ApiClient
import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.config.UserConfig
import com.lanmerex.label_manage.BannedUnitInfo
import com.lanmerex.label_manage.SetBanUserRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.telegram.messenger.R
import org.telegram.ui.LaunchActivity
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The keyword shield's blocked users page lists the account's blocked units (banType 1) and its
 * unblock button lifts the ban on the backend, after which the row is gone.
 */
@RunWith(RobolectricTestRunner::class)
class BanUserFragmentTest {

    interface BanApi {
        @POST("/user/set_ban_unit")
        suspend fun ban(@Body request: SetBanUserRequest): UserConfig.BannedInfoSt
    }

    private fun await(done: () -> Boolean) {
        val end = System.nanoTime() + 15_000_000_000L
        while (!done()) {
            assertTrue("timed out", System.nanoTime() < end)
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }

    private fun layOut(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 2000)
    }

    @Test
    fun blockedUnitIsListedAndUnblocked() {
        BackendServer.start()
        SignedInAccount.logIn()
        val name = "spammer-${System.nanoTime()}"
        val api = ApiClient.getService(BanApi::class.java) as BanApi
        val banned = runBlocking { api.ban(SetBanUserRequest(1, BannedUnitInfo(880_001L, 5L, name, 1, 1))) }
        UserConfig.getInstance(0).setBannedInfo2(banned)

        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val screen = BanUserFragment()
        activity.presentFragment(screen)
        val list = screen.recyclerView!!
        await { list.adapter?.itemCount == 1 }
        layOut(list)
        val row = list.getChildAt(0)
        assertEquals(name, row.findViewById<TextView>(R.id.banned_name)!!.text.toString())

        row.findViewById<View>(R.id.banned_button)!!.performClick()
        await { list.adapter?.itemCount == 0 }
        assertTrue(UserConfig.getInstance(0).getBannedByType(1)?.bannedUnitList.isNullOrEmpty())
    }
}
