package org.telegram.ui

import app.brivebex.BriveBexApi
import app.labels.ChatActions
import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.label_manage.GetLabelDataRequest
import com.lanmerex.shield.user.BanUserFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import org.telegram.messenger.MessagesController
import org.telegram.tgnet.TLRPC

/**
 * Another user's profile has a label switch and a block switch (UserLabelPresenter through
 * BanLabelCallback): the label switch puts the user in the default label on the backend, the block
 * switch lists the user on the shield's blocked users page; a user whose full profile can't be
 * loaded gets no label.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileLabelSwitchesTest {

    private fun await(done: () -> Boolean) = assertTrue(SettingsScreensTestUtil.waitFor { done() })

    private fun openProfile(userId: Long): Pair<LaunchActivity, ProfileActivity> {
        BackendServer.start()
        SignedInAccount.logIn()
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        await { MessagesController.getInstance(0).getUser(1002L) != null }
        val profile = ProfileActivity.of(userId)
        activity.presentFragment(profile)
        return activity to profile
    }

    private fun tap(activity: LaunchActivity, profile: ProfileActivity, type: Int) {
        val position = profile.rows.indexOfFirst { it.type == type }
        ProfileActivity.onListItemClick(profile, activity, profile.dialogId, null, position, 0f, 0f)
    }

    @Test
    fun labelAndBlockSwitchesLabelAndBlockTheUser() {
        val (activity, profile) = openProfile(1002L)
        tap(activity, profile, ProfileActivity.ROW_LABEL)
        await { profile.labelOn }
        assertEquals("Default", profile.labelName)
        val api = (object : app.repository.BaseRepository() {}).getCachedService(BriveBexApi::class.java)
        val labels = api.getLabelData(GetLabelDataRequest(false, ChatActions.USER.value(), true)).execute().body()!!
        assertTrue(labels.unitList!!.any { it.id == 1002L && it.name == "Bea Lindqvist" })

        tap(activity, profile, ProfileActivity.ROW_BAN)
        await { profile.banned }
        val blocked = BanUserFragment()
        activity.presentFragment(blocked)
        await { blocked.recyclerView?.adapter?.itemCount == 1 }

        tap(activity, profile, ProfileActivity.ROW_LABEL)
        await { !profile.labelOn }
    }

    @Test
    fun userWithoutFullProfileCantBeLabelled() {
        val stranger = TLRPC.TL_user().apply { id = 990_001L; first_name = "Nobody"; access_hash = 7L }
        MessagesController.getInstance(0).putUser(stranger, false)
        val (activity, profile) = openProfile(stranger.id)
        tap(activity, profile, ProfileActivity.ROW_LABEL)
        await { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("This user can't be added to a label", ShadowToast.getTextOfLatestToast())
        assertTrue(!profile.labelOn)
    }
}
