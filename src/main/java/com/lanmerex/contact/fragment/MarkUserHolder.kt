/*
 * Binds one unit row of the mark list to a checkable MarkUserView whose check mark follows the
 * fragment's selection. A long click toggles the unit's selection and refreshes the list. A plain
 * click does the same while a selection is active; otherwise it opens a chat if the messages
 * controller knows the unit, or shows an error bulletin. onUpdate with index 2 re-reads the
 * selection for the check mark.
 */
package com.lanmerex.contact.fragment

import android.view.View
import app.bundle.ui.UnitEntity
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import markview.MarkUserView
import org.telegram.group.R
import org.telegram.messenger.LocaleController
import org.telegram.ui.ChatActivity
import org.telegram.ui.Components.BulletinFactory

internal class MarkUserHolder(

    private val userView: MarkUserView,

    private val fragment: MarkFragment
) : BaseViewHolder(userView) {

    private fun onItemClick(fragment: MarkFragment, data: UnitEntity, view: View) {
        // During selection mode a plain click acts like a long click, so no chat opens.
        if (fragment.selection.isActive()) {
            fragment.toggleSelection(data)
            fragment.refreshList()
            return
        }
        val unitId = data.unit.id
        // Ids above zero are looked up as users, and the rest as chats under the negated id, so
        // -42 checks chat 42.
        val flag= if(unitId>0) {
            fragment.getMessagesController().getUser(unitId) != null
        }else{
            fragment.getMessagesController().getChat(-unitId) != null
        }
        val provider = fragment.host?.get()
        // Without a host fragment, neither the chat nor the bulletin is shown.
        val baseFragment = provider?.fragment ?: return
        if (flag) {
            baseFragment.presentFragment(ChatActivity.of(unitId))
        } else {
            BulletinFactory.of(baseFragment).createErrorBulletin(
                LocaleController.getString("MarkNoObjTip", R.string.MarkNoObjTip)
            ).show()
        }
    }

    private fun onItemLongClick(fragment: MarkFragment, data: UnitEntity, view: View): Boolean {
        fragment.toggleSelection(data)
        fragment.refreshList()
        return true
    }

    override fun onUpdate(data: Any?, index: Int) {
        data as UnitEntity
        super.onUpdate(data, index)
        // Only index 2 touches the check mark.
        if (index == 2) {
            val selected=fragment.selection.isSelected(data)
            userView.setChecked(selected,true)
        }
    }

    override fun onBindData(data: Any?) {
        data as UnitEntity
        super.onBindData(data)
        userView.setValue(data)
        userView.setCheckable(true)
        userView.setChecked(fragment.selection.isSelected(data),false)
        userView.setOnClickListener { view ->
            onItemClick(fragment, data, view)
        }
        userView.setOnLongClickListener { view ->
            onItemLongClick(fragment, data, view)
        }
    }
}
