/*
 * Renders one banned-unit row and forwards taps on its unban button to the adapter's UnbanCallback
 * with the bound BannedUnitInfo. While the row is attached, it listens for userDidLoad on the
 * account that was selected when the holder was built. It redraws the avatar only when the loaded
 * ids include the bound unit's id. The avatar shows the loaded user when one is cached, otherwise
 * a badge with the unit's name on a red background.
 */
package app.ban

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.badge.TextBadgeDrawable
import com.lanmerex.TmExApp.adapter.AdapterCallback
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.label_manage.BannedUnitInfo
import java.util.HashSet
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessagesController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.R
import org.telegram.messenger.UserConfig
import org.telegram.messenger.databinding.ItemBannedBinding
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.Theme

abstract class BannedUnitViewHolder(parent: ViewGroup) :
    BaseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_banned, parent, false)) {
    interface UnbanCallback : AdapterCallback {
        abstract fun onUnban(info: BannedUnitInfo)
    }

    val binding = ItemBannedBinding.bind(itemView)
    init {
        binding.bannedButton.setText(LocaleController.getString(
            "UnBanned",
            R.string.UnBanned
        ))
        // The listener goes through the companion with this holder. A tap with no bound data does
        // nothing, and mDomainContext must implement UnbanCallback or the cast throws.
        binding.bannedButton.setOnClickListener { onUnbanClicked(this, it) }

        val updateAvatarListener = NotificationCenter.NotificationCenterDelegate { id, account, args ->
            onNotificationReceived(this, id, account, args)
        }
        binding.root.addOnAttachStateChangeListener(AttachObserver(updateAvatarListener))
    }

    // Observes user loads only while the item view is attached.
    private class AttachObserver(private val delegate: NotificationCenter.NotificationCenterDelegate) : View.OnAttachStateChangeListener {
        /**
         * The account is captured once per holder, so the add and remove calls target the same
         * NotificationCenter even if the selected account changes later.
         */
        private val accountId = UserConfig.selectedAccount
        override fun onViewAttachedToWindow(v: View) {
            NotificationCenter.getInstance(accountId).addObserver(delegate, NotificationCenter.userDidLoad)
        }

        override fun onViewDetachedFromWindow(v: View) {
            NotificationCenter.getInstance(accountId).removeObserver(delegate, NotificationCenter.userDidLoad)
        }
    }


    companion object {
        private fun onUnbanClicked(holder: BannedUnitViewHolder, view: View) {
            holder.getData<BannedUnitInfo>()?.let {
                (holder.mDomainContext as UnbanCallback).onUnban(it)
            }
        }

        private fun onNotificationReceived(holder: BannedUnitViewHolder, id: Int, account: Int, args: Array<Any>) {
            if (id == NotificationCenter.userDidLoad) {
                val info = holder.getData<BannedUnitInfo>()
                if (info != null) {
                    // args[0] is cast to a HashSet of loaded ids. Ids for other units leave this
                    // row unchanged.
                    if ((args[0] as HashSet<*>).contains(info.getId())) {
                        holder.updateAvatar()
                    }
                }
            }
        }
    }

    private fun updateAvatar() {
        val info = getData<BannedUnitInfo>() ?: return
        val localUser = MessagesController.getInstance(UserConfig.selectedAccount).getUser(info.getId())
        localUser?.let {
            // Clears any badge drawable left from an earlier bind of this recycled row before the
            // user avatar is shown.
            binding.bannedAvatar.setImageDrawable(null)
            binding.bannedAvatar.setUser(localUser)
        } ?: run {
            val badge = TextBadgeDrawable()
            badge.setText(info.getName())
            badge.setSolidColor(Theme.getColor(Theme.key_avatar_backgroundRed))
            badge.setCornerRadius(AutoSizeEtx.dp(16f))
            binding.bannedAvatar.setImageDrawable(badge)
        }
    }

    /**
     * The data is stored through the base class first, so getData inside updateAvatar sees the new
     * unit rather than the previous one.
     */
    open fun bindData(data: BannedUnitInfo) = super.onBindData(data).also {
        updateAvatar()
        binding.bannedName.setText(data.getName())
    }
}
