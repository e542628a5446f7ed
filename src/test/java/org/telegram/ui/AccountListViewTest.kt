package org.telegram.ui

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.account2.AddAccountView
import com.lanmerex.setting.view.AccountListView
import com.lanmerex.setting.view.SettingCompatDrawerUserCell
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.TLRPC

/** The account panel lists each signed-in account and reports taps on a row and on "add". */
@RunWith(RobolectricTestRunner::class)
class AccountListViewTest {

    @Test
    fun listsAccountsAndReportsTaps() {
        backend.server.BackendServer.start()
        UserConfig.getInstance(0).setCurrentUser(TLRPC.TL_user().apply { id = 1001 })
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val panel = AccountListView(activity)
        activity.setContentView(panel, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        var clickedAccount = -1
        var adds = 0
        panel.setOnAccountClickListener(object : AccountListView.OnAccountClickListener {
            override fun onAccountClick(view: View, account: Int) {
                clickedAccount = account
            }

            override fun onAddClick(view: View) {
                adds++
            }
        })
        panel.refresh()
        panel.setExpanded(true)
        assertTrue(SettingsScreensTestUtil.waitFor { SettingsScreensTestUtil.find(panel, SettingCompatDrawerUserCell::class.java) != null })
        val list = SettingsScreensTestUtil.find(panel, RecyclerView::class.java)
        assertEquals(UserConfig.getActivatedAccountsCount(), list.adapter!!.itemCount)
        val row = SettingsScreensTestUtil.find(panel, SettingCompatDrawerUserCell::class.java)
        assertEquals(UserConfig.selectedAccount, row.accountNumber)
        row.performClick()
        assertEquals(UserConfig.selectedAccount, clickedAccount)
        SettingsScreensTestUtil.find(panel, AddAccountView::class.java).performClick()
        assertEquals(1, adds)
    }
}
