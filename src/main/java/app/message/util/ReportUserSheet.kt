/*
 * Shows a bottom sheet that reports another user with one of seven fixed reasons. The list has a
 * description header and one row per ReportOption. A tap builds a request from the user's name,
 * public username and localized reason text, then sends it on a main-dispatcher coroutine. The
 * sheet is dismissed at once, without waiting for the reply. A request that fails validation is
 * never sent, and only the first tap on an option row does anything.
 */
package app.message.util

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.ids.NetworkProbeManager
import app.common.DensityUtils
import com.lanmerex.api.contract.report.ReportInfo
import com.lanmerex.api.contract.report.ReportUserRequest
import com.lanmerex.api.contract.report.ReportedUserInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.telegram.messenger.FileLog
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.UserObject
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.BottomSheet
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Cells.HeaderCell
import org.telegram.ui.Components.UItem
import org.telegram.ui.Components.UniversalRecyclerView

class ReportUserSheet(
    context: Context,
    currentAccount: Int,
    resourcesProvider: Theme.ResourcesProvider?,
    private val targetUser: TLRPC.User
) : BottomSheet(context, true, resourcesProvider) {
    private val reportClient = NetworkProbeManager.instance.configSource.reportUserApi
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val resourcesProvider = resourcesProvider
    /**
     * Ids 0 to 6 match the range buildRequest accepts; a new option needs that range widened too.
     */
    private val reportOptions = listOf(
        ReportOption(0, R.string.NumberUnknown),
        ReportOption(1, R.string.ReportChatSpam),
        ReportOption(2, R.string.ReportChatFakeAccount),
        ReportOption(3, R.string.ReportChatViolence),
        ReportOption(4, R.string.ReportChatPornography),
        ReportOption(5, R.string.ReportChatChild),
        ReportOption(6, R.string.RiskAccountReportReasonCopyright)
    )
    /**
     * One-shot flag, so repeated taps cannot send a second report.
     */
    private var reportSent = false

    init {
        setTitle(LocaleController.getString(R.string.RiskAccountReportTitle), true)
        setCustomView(createContent(context, currentAccount))
    }

    private fun createContent(context: Context, currentAccount: Int): View {
        val container = ReportSheetContainer(context)
        val listView = UniversalRecyclerView(
            context,
            currentAccount,
            0,
            true,
            { items, _ -> buildItems(items) },
            { item, _, _, _, _ -> onOptionSelected(item) },
            null,
            resourcesProvider
        )
        container.addView(listView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return container
    }

    private fun onOptionSelected(item: UItem) {
        if (reportSent) {
            return
        }
        // The header row carries no ReportOption, so tapping it is ignored and leaves the flag
        // unset.
        val option = item.`object` as? ReportOption ?: return
        reportSent = true
        // The reason sent is the localized label, so its text follows the device language.
        val reason = LocaleController.getString(option.contentResId)
        submitReport(reason, option.id)
        dismiss()
    }

    private fun buildItems(items: ArrayList<UItem>) {
        val descriptionCell = HeaderCell(context, Theme.key_windowBackgroundWhiteBlueHeader, 21, 0, 0, false, resourcesProvider)
        descriptionCell.setText(LocaleController.getString(R.string.RiskAccountReportDescription))
        descriptionCell.setBackgroundColor(Theme.getColor(Theme.key_dialogBackground, resourcesProvider))
        items.add(UItem.asCustom(descriptionCell))

        reportOptions.forEach { option ->
            val item = UItem(30, false)
            item.id = option.id
            item.text = LocaleController.getString(option.contentResId)
            item.iconResId = R.drawable.msg_arrowright
            item.`object` = option
            items.add(item)
        }
        // The last item is always an option row, because all options are added after the header.
        items.last().hideDivider = true
    }

    private fun buildRequest(reason: String, optionId: Int): ReportUserRequest? {
        val rawName = UserObject.getUserName(targetUser).trim().toString()
        val rawReason = reason.trim().toString()
        // Rejects a non-positive user id, a blank name or reason, and an option id outside 0 to 6.
        if (targetUser.id <= 0 || rawName.isEmpty() || rawReason.isEmpty() || optionId !in 0..6) {
            return null
        }
        // Counts code points, not UTF-16 units. Example: 200 emoji are 400 chars but 200 code
        // points, so they pass.
        if (rawReason.codePointCount(0, rawReason.length) > 255) {
            return null
        }
        val userName = rawName
        // The public username is trimmed and a leading @ is removed; an empty result becomes null.
        val reportUserName = UserObject.getPublicUsername(targetUser)?.let {
            it.trim().toString().removePrefix("@")
        }?.takeIf { it.isNotEmpty() }
        return ReportUserRequest(
            ReportedUserInfo(targetUser.id, userName, reportUserName),
            ReportInfo(rawReason, optionId)
        )
    }

    private fun submitReport(reason: String, optionId: Int) {
        val request = buildRequest(reason, optionId) ?: return
        scope.launch {
            try {
                val response = reportClient.reportUser(request)
                if (!response.data.success) {
                    return@launch
                }
            } catch (throwable: Throwable) {
                // Any error is only logged; the sheet is already closed, so the user is not told.
                FileLog.e(throwable)
            }
        }
    }

    data class ReportOption(val id: Int, val contentResId: Int)

    /**
     * Fixes the sheet content height at 390 dp, or less when the parent offers less.
     */
    private class ReportSheetContainer(context: Context) : FrameLayout(context) {
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val availableHeight = MeasureSpec.getSize(heightMeasureSpec)
            // Example: an AT_MOST limit of 300 dp gives 300 dp, while an unbounded spec gives 390
            // dp.
            val targetHeight = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                DensityUtils.dp(390)
            } else {
                Math.min(DensityUtils.dp(390), availableHeight)
            }
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(targetHeight, MeasureSpec.EXACTLY))
        }
    }
}
