/*
 * A row of the labels page for one chat or user in a label (MarkUserHolder): its avatar, its name
 * and, while units are being picked, a check box.
 */
package markview

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.bundle.ui.UnitEntity
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.ContactsController
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.AvatarDrawable
import org.telegram.ui.Components.BackupImageView
import org.telegram.ui.Components.CheckBox2
import org.telegram.ui.Components.LayoutHelper

class MarkUserView(context: Context) : LinearLayout(context) {
    private val avatarDrawable = AvatarDrawable()
    private val avatar = BackupImageView(context)
    private val name = TextView(context)
    private val checkBox = CheckBox2(context, 21)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setPadding(AndroidUtilities.dp(28f), 0, AndroidUtilities.dp(16f), 0)
        avatar.setRoundRadius(AndroidUtilities.dp(20f))
        addView(avatar, LayoutHelper.createLinear(40, 40))
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        name.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
        name.isSingleLine = true
        addView(name, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f, 12, 0, 12, 0))
        checkBox.visibility = View.GONE
        addView(checkBox, LayoutHelper.createLinear(24, 24))
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtilities.dp(56f))
    }

    /** Shows the unit's user or chat as the messenger knows it, else the name the label keeps. */
    fun setValue(entity: UnitEntity) {
        val user = entity.user
        val chat = entity.chat
        when {
            user != null -> {
                avatarDrawable.setInfo(user)
                avatar.setForUserOrChat(user, avatarDrawable)
                name.text = ContactsController.formatName(user.first_name, user.last_name)
            }
            chat != null -> {
                avatarDrawable.setInfo(chat)
                avatar.setForUserOrChat(chat, avatarDrawable)
                name.text = chat.title
            }
            else -> {
                avatarDrawable.setInfo(entity.unit.id, entity.unit.name, null)
                avatar.setImageDrawable(avatarDrawable)
                name.text = entity.unit.name
            }
        }
    }

    /** Shows the check box (units are being picked) or hides it. */
    fun setCheckable(checkable: Boolean) {
        checkBox.visibility = if (checkable) View.VISIBLE else View.GONE
    }

    fun setChecked(checked: Boolean, animated: Boolean) {
        checkBox.setChecked(checked, animated)
    }
}
