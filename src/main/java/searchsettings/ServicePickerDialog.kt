/*
 * The search screen's "add service" picker: lists the account's removed search services (the
 * backend's recoverable entries) and brings the chosen one back into the active list. Adding a new
 * bot by its username is AddSearchServiceDialog's job (app/search/manage).
 */
package searchsettings

import android.app.Activity
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import app.cyvovan.AddStatus
import org.telegram.group.R
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.ui.ActionBar.AlertDialog
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.BulletinFactory
import searchcomponents.SearchSettingsStore

class ServicePickerDialog(
    private val activity: Activity,
    private val fragment: BaseFragment,
    private val account: Int,
    private val settings: SearchSettingsStore,
) {
    fun show() {
        val entries = settings.manager.getState().recoverableManualEntries
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(LocaleController.getString(R.string.search_service_picker_title))
        if (entries.isEmpty()) {
            builder.setMessage(LocaleController.getString(R.string.search_service_picker_empty))
            builder.setNegativeButton(LocaleController.getString(R.string.Cancel), null)
            builder.show()
            return
        }
        val list = LinearLayout(activity)
        list.orientation = LinearLayout.VERTICAL
        builder.setView(list)
        builder.setNegativeButton(LocaleController.getString(R.string.Cancel), null)
        val dialog = builder.create()
        for (entry in entries) {
            val row = TextView(activity)
            row.text = "${entry.name}  @${entry.botUsername}"
            row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            row.setTextColor(Theme.getColor(Theme.key_dialogTextBlack))
            row.setPadding(AndroidUtilities.dp(24f), AndroidUtilities.dp(12f), AndroidUtilities.dp(24f), AndroidUtilities.dp(12f))
            row.setOnClickListener {
                dialog.dismiss()
                restore(entry.name, entry.botUsername)
            }
            list.addView(row)
        }
        dialog.show()
    }

    private fun restore(name: String, botUsername: String) {
        settings.manager.addEntryAsync(name, botUsername, null, { result ->
            if (result.kind == AddStatus.LIMIT_REACHED) {
                BulletinFactory.of(fragment)
                    .createErrorBulletin(LocaleController.getString(R.string.search_service_limit_reached))
                    .show()
            }
        }, {
            BulletinFactory.of(fragment).createErrorBulletin(LocaleController.getString(R.string.network_error)).show()
        })
    }
}
