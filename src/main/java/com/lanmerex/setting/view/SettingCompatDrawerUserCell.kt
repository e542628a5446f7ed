/*
 * One account row of the settings tab's account list: the account's avatar and name, with a check
 * mark on the account in use. setAccount binds the row to an account slot, which accountNumber
 * keeps for the row's click; applySkin recolours it after a theme change.
 */
package com.lanmerex.setting.view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.R
import org.telegram.messenger.UserConfig
import org.telegram.messenger.UserObject
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.AvatarDrawable
import org.telegram.ui.Components.BackupImageView
import org.telegram.ui.Components.LayoutHelper
import skin.support.widget.SkinCompatFrameLayout
import skin.widget.SkinSupportable

class SettingCompatDrawerUserCell(context: Context) : SkinCompatFrameLayout(context), SkinSupportable {

    /** The slot shown, -1 before the first setAccount. */
    var accountNumber = -1
        private set

    private val avatarDrawable = AvatarDrawable()
    private val imageView = BackupImageView(context)

    @JvmField
    val textView = TextView(context)

    private val checkView = ImageView(context)

    init {
        imageView.setRoundRadius(AndroidUtilities.dp(14f))
        addView(imageView, LayoutHelper.createFrame(28, 28f, Gravity.START or Gravity.CENTER_VERTICAL, 16f, 0f, 0f, 0f))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        textView.setSingleLine(true)
        textView.ellipsize = TextUtils.TruncateAt.END
        textView.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT.toFloat(), Gravity.START or Gravity.TOP, 60f, 0f, 52f, 0f))
        checkView.setImageResource(R.drawable.ic_ab_done)
        checkView.scaleType = ImageView.ScaleType.CENTER
        addView(checkView, LayoutHelper.createFrame(40, 40f, Gravity.END or Gravity.CENTER_VERTICAL, 0f, 0f, 8f, 0f))
        applySkin()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48f), MeasureSpec.EXACTLY))
    }

    fun setAccount(account: Int) {
        accountNumber = account
        val user = UserConfig.getInstance(account).getCurrentUser()
        if (user == null) {
            textView.text = ""
            imageView.setImageDrawable(null)
        } else {
            avatarDrawable.setInfo(user)
            textView.text = UserObject.getUserName(user)
            imageView.setForUserOrChat(user, avatarDrawable)
        }
        checkView.visibility = if (account == UserConfig.selectedAccount) VISIBLE else INVISIBLE
    }

    override fun applySkin() {
        super.applySkin()
        textView.setTextColor(Theme.getColor(Theme.key_chats_menuItemText))
        checkView.colorFilter = PorterDuffColorFilter(Theme.getColor(Theme.key_windowBackgroundWhiteBlueText4), PorterDuff.Mode.SRC_IN)
    }
}
