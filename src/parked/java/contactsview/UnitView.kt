/*
 * Shows one unit entry as a row with a round avatar, an emoji-aware name, a small check mark laid
 * over the avatar and an optional divider. setValue picks the avatar and title from the entry:
 * persisted entries use the linked user or fall back to the unit's name, and others use the linked
 * chat or fall back to a placeholder built from "#". While the view is attached to a window it
 * listens for the global emojiLoaded notification and redraws the name, so emoji images appear
 * once they have loaded.
 */
package contactsview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.contacts.theme.UnitEntry
import com.lanmerex.common.AutoSizeEtx
import org.telegram.group.R
import org.telegram.messenger.Emoji
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.UserObject
import org.telegram.messenger.regular.databinding.ViewUnitBinding
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.AvatarDrawable
import org.telegram.ui.Components.CheckBox2
import skin.support.constraint.SkinCompatConstraintLayout

class UnitView(context: Context) : SkinCompatConstraintLayout(context), NotificationCenter.NotificationCenterDelegate {
    val binding = ViewUnitBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Laid out at 24dp square and scaled by 0.67, so about 16dp on screen; anchored to the
     * avatar's top-start corner with a 15.2dp offset.
     */
    val checkBox = CheckBox2(context, 21)
    /**
     * Reused across setValue calls; every non-null branch sets its info again, so it does not
     * carry a previous entry's details.
     */
    val avatarDrawable = AvatarDrawable()

    /**
     * Entry last passed to setValue, null included.
     */
    var unitEntity: UnitEntry? = null

    init {
        binding.unitAvatar.setRoundRadius(AutoSizeEtx.dp(16F))

        addView(checkBox, ConstraintLayout.LayoutParams(AutoSizeEtx.dp(24F), AutoSizeEtx.dp(24F)).apply {
            topToTop = R.id.unit_avatar
            startToStart = R.id.unit_avatar
            topMargin = AutoSizeEtx.dp(15.2F)
            leftMargin = AutoSizeEtx.dp(15.2F)
        })
        checkBox.setColor(
            Theme.key_radioBackgroundChecked, Theme.key_windowBackgroundWhite, Theme.key_checkboxCheck
        )
        checkBox.setDrawUnchecked(false)
        checkBox.setDrawBackgroundAsArc(15)
        checkBox.scaleX = 0.67f
        checkBox.scaleY = 0.67f
    }

    fun setChecked(checked: Boolean, animated: Boolean) {
        checkBox.setChecked(checked, animated)
    }

    fun setDividerVisible(visible: Boolean) {
        binding.unitDivider.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setValue(entry: UnitEntry?) {
        unitEntity = entry
        if (entry == null) {
            binding.unitAvatar.setImageBitmap(null)
            binding.unitName.text = null
        } else {
            // Persisted entries take their identity from the linked user and others from the
            // linked chat; each falls back to the unit's own name when the link is null.
            if (entry.isPersisted) {
                val user = entry.user

                if (user == null) {
                    binding.unitAvatar.setImageDrawable(avatarDrawable)
                    var name: CharSequence = entry.unit.name
                    // Failures in avatar setup or emoji replacement are swallowed, and the name is
                    // shown without emoji replacement.
                    try {
                        avatarDrawable.setInfo(0L, entry.unit.name, null)

                        name = Emoji.replaceEmoji(
                            name,
                            binding.unitName.paint.fontMetricsInt,
                            false
                        )
                    } catch (e: Exception) {
                    }
                    binding.unitName.text = name
                } else {
                    binding.unitAvatar.setForUserOrChat(user, avatarDrawable)
                    var name: CharSequence = UserObject.getUserName(user)
                    try {
                        avatarDrawable.setInfo(user)

                        name = Emoji.replaceEmoji(
                            name,
                            binding.unitName.paint.fontMetricsInt,
                            false
                        )
                    } catch (e: Exception) {
                    }
                    binding.unitName.text = name
                }
            } else {
                val chat = entry.chat

                if (chat == null) {
                    // This placeholder is built from "#" rather than from the unit name, unlike
                    // the persisted fallback above.
                    avatarDrawable.setInfo(0L, "#", null)
                    binding.unitAvatar.setImageDrawable(avatarDrawable)

                    var name: CharSequence = entry.unit.name
                    try {
                        name = Emoji.replaceEmoji(
                            name,
                            binding.unitName.paint.fontMetricsInt,
                            false
                        )
                    } catch (e: Exception) {
                    }
                    binding.unitName.text = name
                } else {
                    // Here setInfo runs before setForUserOrChat, whereas the user branch calls it
                    // afterwards.
                    avatarDrawable.setInfo(chat)
                    binding.unitAvatar.setForUserOrChat(chat, avatarDrawable)
                    var name: CharSequence = chat.title
                    try {
                        name = Emoji.replaceEmoji(
                            name,
                            binding.unitName.paint.fontMetricsInt,
                            false
                        )
                    } catch (e: Exception) {
                    }
                    binding.unitName.text = name
                }
            }
        }
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        // Only invalidates the name view; the text set earlier is redrawn, not passed through
        // replaceEmoji again.
        if (id == NotificationCenter.emojiLoaded) {
            binding.unitName.invalidate()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Registration follows window attachment, and each add is paired with the removal in
        // onDetachedFromWindow, so rows off screen receive no notifications.
        NotificationCenter.getGlobalInstance()
            .addObserver(this, NotificationCenter.emojiLoaded)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        NotificationCenter.getGlobalInstance()
            .removeObserver(this, NotificationCenter.emojiLoaded)
    }
}
