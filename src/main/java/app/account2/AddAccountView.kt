/*
 * A 48 dp row inviting the user to add an account, with an icon, a label and a count of active
 * accounts out of ten slots. The binding is inflated without a parent and added with vertically
 * centered params, then the count and the icon tint are set. Nothing here refreshes the count on
 * its own, so updateAccountCount must be called again after accounts change; applySkin re-tints
 * the icon from the current theme.
 */
package app.account2

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.lanmerex.common.AutoSizeEtx
import org.telegram.group.R
import org.telegram.messenger.LocaleController
import org.telegram.messenger.UserConfig
import org.telegram.messenger.regular.databinding.LayoutAddUserCellBinding
import org.telegram.ui.ActionBar.Theme
import skin.support.widget.SkinCompatFrameLayout

class AddAccountView(context: Context) : SkinCompatFrameLayout(context) {
    private lateinit var layoutAddUserCellBinding: LayoutAddUserCellBinding

    init {
        initViews()
    }

    private fun initViews() {
        val inflater = LayoutInflater.from(context)
        layoutAddUserCellBinding = LayoutAddUserCellBinding.inflate(inflater, null, false)
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AutoSizeEtx.dp(48.0f), Gravity.CENTER_VERTICAL)
        layoutAddUserCellBinding.leftIcon.setImageResource(R.drawable.ic_setting_add_icon_v2)
        layoutAddUserCellBinding.leftText.text = LocaleController.getString(R.string.AddAccount)
        addView(layoutAddUserCellBinding.root, params)
        updateAccountCount()

        layoutAddUserCellBinding.leftIcon.colorFilter = PorterDuffColorFilter(
            Theme.getColor(Theme.key_chats_name),
            PorterDuff.Mode.SRC_IN
        )
    }

    fun updateAccountCount() {
        var activeCount = 0
        // Checks the ten account slots 0 to 9; with three activated slots, for example, the tip
        // reads 3/10 and the label uses the blue color.
        for (a in 0 until 10) {
            if (UserConfig.getInstance(a).isClientActivated) {
                activeCount++
            }
        }
        // When all ten slots are active, the label takes the plain text color and the tip shows
        // the limit message instead of the count.
        if (activeCount >= 10) {
            layoutAddUserCellBinding.leftText.setTextColorRes(R.color.windowBackgroundWhiteBlackText)
            layoutAddUserCellBinding.rightTips.text = LocaleController.getString("AccountMaxTips", R.string.AccountMaxTips)
        } else {
            layoutAddUserCellBinding.leftText.setTextColorRes(R.color.windowBackgroundWhiteBlueText4)
            layoutAddUserCellBinding.rightTips.text = "$activeCount/10"
        }
    }

    override fun applySkin() {
        super.applySkin()
        layoutAddUserCellBinding.leftIcon.colorFilter = PorterDuffColorFilter(
            Theme.getColor(Theme.key_chats_name),
            PorterDuff.Mode.SRC_IN
        )
    }

    companion object
}
