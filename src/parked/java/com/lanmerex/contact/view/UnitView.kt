/*
 * A skinnable list row for a user or chat entry: setValue fills the avatar and the emoji-rendered
 * name, and the caller toggles an overlaid checkbox and a divider. While attached, the row listens
 * for emojiLoaded and redraws the name once emoji images are ready.
 */
package com.lanmerex.contact.view

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.contact.UnitEntity
import org.telegram.group.R
import org.telegram.messenger.Emoji
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.UserObject
import org.telegram.messenger.regular.databinding.ViewUnitBinding
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.AvatarDrawable
import org.telegram.ui.Components.CheckBox2
import skin.support.constraint.SkinCompatConstraintLayout

class UnitView(context: Context) : SkinCompatConstraintLayout(context),
	NotificationCenter.NotificationCenterDelegate {

	/**
	 * Holds the last entity passed to setValue, including null.
	 */
	var unitEntity: UnitEntity? = null

	private val binding: ViewUnitBinding = ViewUnitBinding.inflate(LayoutInflater.from(context), this)

	private val checkBox = CheckBox2(context, 21)
	private val avatarDrawable: AvatarDrawable = AvatarDrawable()

	init {
		binding.unitAvatar.setRoundRadius(AutoSizeEtx.dp(16f))
		// The 24dp checkbox is pinned to the avatar's top-start corner, pushed 15.2dp right and
		// down, then shrunk to 0.67 scale.
		val layoutParams = ConstraintLayout.LayoutParams(AutoSizeEtx.dp(24f), AutoSizeEtx.dp(24f))

		layoutParams.topToTop = R.id.unit_avatar
		layoutParams.startToStart = R.id.unit_avatar
		layoutParams.topMargin = AutoSizeEtx.dp(15.2f)
		layoutParams.leftMargin = AutoSizeEtx.dp(15.2f)

		addView(checkBox, layoutParams)

		checkBox.setColor(Color.WHITE, Theme.key_check_stroke, Theme.key_checkboxCheck)
		// With unchecked drawing off, the checkbox shows nothing until setCheck(true, ...) is
		// called.
		checkBox.setDrawUnchecked(false)
		checkBox.setDrawBackgroundAsArc(15)
		checkBox.scaleX = 0.67f
		checkBox.scaleY = 0.67f
	}

	fun setValue(unitEntity: UnitEntity?) {
		this.unitEntity = unitEntity
		// Only the avatar is cleared here; the name text keeps whatever the previous entity set.
		if (unitEntity == null) {
			binding.unitAvatar.setImageBitmap(null)
			return
		}
		if (unitEntity.isUser) {
			val user = unitEntity.user
			if (user == null) {
				// Without a loaded user, a placeholder avatar with "#" is shown and the name falls
				// back to the unit's stored name.
				avatarDrawable.setInfo(0, "#", null)
				binding.unitAvatar.setImageDrawable(avatarDrawable)
				var name: CharSequence = unitEntity.unit.name
				try {
					name = Emoji.replaceEmoji(name, binding.unitName.paint.fontMetricsInt, AutoSizeEtx.dp(14f), false)
				} catch (e: Exception) {
					// keep the plain name
				}
				binding.unitName.text = name
			} else {
				avatarDrawable.setInfo(user)
				binding.unitAvatar.setForUserOrChat(user, avatarDrawable)
				var name: CharSequence = UserObject.getUserName(user)
				try {
					name = Emoji.replaceEmoji(name, binding.unitName.paint.fontMetricsInt, AutoSizeEtx.dp(14f), false)
				} catch (e: Exception) {
					// keep the plain name
				}
				binding.unitName.text = name
			}
		} else {
			// Non-user entities take the same two paths, with chat and chat.title in place of user
			// and user name.
			val chat = unitEntity.chat
			if (chat == null) {
				avatarDrawable.setInfo(0, "#", null)
				binding.unitAvatar.setImageDrawable(avatarDrawable)
				var name: CharSequence = unitEntity.unit.name
				try {
					name = Emoji.replaceEmoji(name, binding.unitName.paint.fontMetricsInt, AutoSizeEtx.dp(14f), false)
				} catch (e: Exception) {
					// keep the plain name
				}
				binding.unitName.text = name
			} else {
				avatarDrawable.setInfo(chat)
				binding.unitAvatar.setForUserOrChat(chat, avatarDrawable)
				var name: CharSequence = chat.title
				try {
					name = Emoji.replaceEmoji(name, binding.unitName.paint.fontMetricsInt, AutoSizeEtx.dp(14f), false)
				} catch (e: Exception) {
					// keep the plain name
				}
				binding.unitName.text = name
			}
		}
	}

	fun showDivider(show: Boolean) {
		// GONE rather than INVISIBLE, so a hidden divider takes no space.
		binding.unitDivider.visibility = if (show) View.VISIBLE else View.GONE
	}

	fun setCheck(checked: Boolean, animated: Boolean) {
		checkBox.setChecked(checked, animated)
	}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		// Registration is paired with removal on detach so a detached row is not held by the
		// global NotificationCenter.
		NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.emojiLoaded)
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.emojiLoaded)
	}

	override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
		if (id == NotificationCenter.emojiLoaded) {
			// Invalidating redraws the name, so emoji that finished loading after setValue appear
			// without calling setValue again.
			binding.unitName.invalidate()
		}
	}
}
