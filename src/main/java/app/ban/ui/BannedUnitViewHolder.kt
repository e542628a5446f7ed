/*
 * Binds one banned-unit row: its name, its avatar and an unban button whose click goes to the
 * BannedUnitActions domain context. The avatar shows the user's photo when MessagesController
 * already holds that user, and otherwise a red rounded badge drawn from the name. While the row is
 * attached, an AttachObserver listens for userDidLoad and rebinds the avatar when this row's id
 * has loaded.
 */
package app.ban.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.text.GradientBadgeDrawable
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.TmExApp.adapter.DomainContext
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.label_manage.BannedUnitInfo
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessagesController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.R
import org.telegram.messenger.UserConfig
import org.telegram.messenger.databinding.ItemBannedBinding
import org.telegram.ui.ActionBar.Theme

abstract class BannedUnitViewHolder(parent: ViewGroup) :
    BaseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_banned, parent, false)) {
    /**
     * The domain context must implement this, because the click handler casts mDomainContext to
     * it.
     */
    interface BannedUnitActions : DomainContext {
        fun onUnbanClick(info: BannedUnitInfo)
    }
    val binding = ItemBannedBinding.bind(itemView)

    /**
     * bindAvatar reads this.data rather than the argument, so the base binding must run first.
     */
    open fun bindData(data: BannedUnitInfo) {
        super.onBindData(data)
        bindAvatar()
        binding.bannedName.text = data.name
    }

    /**
     * Reads the bound data itself so the userDidLoad callback can call it again; does nothing
     * while no data is bound.
     */
    fun bindAvatar() {
        val data = this.data as BannedUnitInfo? ?: return
        val user = MessagesController.getInstance(UserConfig.selectedAccount).getUser(data.id)
        if (user != null) {
            // Drops any badge drawable left from an earlier bind of this reused view.
            binding.bannedAvatar.setImageDrawable(null)
            binding.bannedAvatar.setUser(user)
            return
        }
        val avatar = GradientBadgeDrawable()
        avatar.setText(data.name)
        avatar.setSolidColor(Theme.getColor(Theme.key_avatar_backgroundRed))
        avatar.setCornerRadius(AutoSizeEtx.dp(16F))
        binding.bannedAvatar.setImageDrawable(avatar)
    }

    init {
        binding.bannedButton.text = LocaleController.getString("UnBanned", R.string.UnBanned)
        binding.bannedButton.setOnClickListener {
            // Clicks before any data is bound are ignored.
            val data = this.data as BannedUnitInfo? ?: return@setOnClickListener
            (mDomainContext as BannedUnitActions).onUnbanClick(data)
        }
        binding.root.addOnAttachStateChangeListener(
            AttachObserver { id, account, args ->
                if (id == NotificationCenter.userDidLoad) {
                    val data = this@BannedUnitViewHolder.data as BannedUnitInfo? ?: return@AttachObserver
                    // args[0] holds the ids of the users just loaded; the avatar is redrawn only
                    // if this row's id is among them.
                    val loaded = args[0] as HashSet<*>
                    if (loaded.contains(data.id)) {
                        bindAvatar()
                    }
                }
            }
        )
    }

    class AttachObserver(val delegate: NotificationCenter.NotificationCenterDelegate) :
        View.OnAttachStateChangeListener {
        /**
         * The account is taken once, when the observer is created, so adding and removing always
         * use the same NotificationCenter.
         */
        val selectedAccount: Int = UserConfig.selectedAccount
        override fun onViewAttachedToWindow(v: View) {
            NotificationCenter.getInstance(selectedAccount)
                .addObserver(delegate, NotificationCenter.userDidLoad)
        }

        override fun onViewDetachedFromWindow(v: View) {
            NotificationCenter.getInstance(selectedAccount)
                .removeObserver(delegate, NotificationCenter.userDidLoad)
        }
    }
}
