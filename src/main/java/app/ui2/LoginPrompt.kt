/*
 * Handles the re-login prompt shown after ReLoginDialogHelper reports a changed app id.
 * Per-account settings record the last shown day and a show count, which limit the dialog to once
 * a day and three times in all until resetLoginPrompt zeroes them. Confirming logs the account
 * out; cancelling only closes the dialog.
 */
package app.ui2

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import androidx.core.content.ContextCompat
import app.db.migration.ReLoginDialogHelper
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessagesController
import org.telegram.messenger.R
import org.telegram.messenger.UserConfig

object LoginPrompt
{
	fun showReLoginDialog(context: Context, accountId: Int, showListener: DialogInterface.OnShowListener?): Dialog?
	{
		// 检查ReLoginDialogHelper状态
		if (!ReLoginDialogHelper.isAppIdChanged())
		{
			return null
		}
		// 检查每日显示次数
		val messagesController = MessagesController.getInstance(accountId)
		// 检查显示次数
		val lastShowDay = messagesController.mainSettings.getLong("TG_IS_LOGIN_SHOW", 0)
		var showCount = messagesController.mainSettings.getInt("TG_IS_LOGIN_SHOW_COUNT", 0)
		// 检查每日显示次数
		val currentDay = System.currentTimeMillis() / (1000 * 60 * 60 * 24)
		// 显示ReLoginDialog
		val dialogTitle: String = ReLoginDialogHelper.getDialogTitle()
		val dialogDesc: String = ReLoginDialogHelper.getDialogDesc()
		// currentDay counts whole days since the epoch, e.g. 172 800 000 ms gives day 2. The
		// dialog shows only when fewer than 3 shows are recorded and none was on that day.
		if (showCount < 3 && lastShowDay != currentDay)
		{
			val msgIcon = ContextCompat.getDrawable(context, R.drawable.icon_stop_loading)

			val stopDialog = MessageDialog.MessageDialogBuilder(context, msgIcon, dialogDesc)
				.setTitle(dialogTitle)
				.setCancelButton(LocaleController.getString("ReLoginCancel", R.string.ReLoginCancel)) { dialog, _ ->
					onLogoutCancelled(dialog)
				}
				.setConfirmButton(LocaleController.getString("ReLoginConfirm", R.string.ReLoginConfirm)) { dialog, _ ->
					onLogoutConfirmed(messagesController, dialog)
				}
				.create()
			stopDialog.setOnShowListener { showListener?.onShow(it) }

			// The day and incremented count are saved before show, so a dialog counts even if it
			// is closed at once.
			messagesController.mainSettings.edit()
				.putLong("TG_IS_LOGIN_SHOW", currentDay)
				.putInt("TG_IS_LOGIN_SHOW_COUNT", showCount + 1)
				.apply()
			stopDialog.show()
			return stopDialog
		}
		return null
	}

	// Only writes TG_IS_LOGIN for that account; nothing here reads it.
	fun markLoggedIn(accountId: Int)
	{
		MessagesController.getInstance(accountId).mainSettings.edit().putBoolean("TG_IS_LOGIN", true).apply()
	}

	fun resetLoginPrompt()
	{
		if (ReLoginDialogHelper.isAppIdChanged())
		{
			// Resets only the selected account's counters, while showReLoginDialog reads those of
			// the account it is given.
			val messagesController = MessagesController.getInstance(UserConfig.selectedAccount)
			// 重置显示次数，从而使对话框获得最大的三天显示时长
			messagesController.mainSettings.edit()
				.putLong("TG_IS_LOGIN_SHOW", 0)
				.putInt("TG_IS_LOGIN_SHOW_COUNT", 0)
				.apply()
		}
	}

	private fun onLogoutConfirmed(messagesController: MessagesController, dialog: MessageDialog)
	{
		// Logs out the same account whose settings counted the show, then closes the dialog.
		messagesController.performLogout(1)
		dialog.dismiss()
	}

	private fun onLogoutCancelled(dialog: MessageDialog)
	{
		dialog.dismiss()
	}
}
