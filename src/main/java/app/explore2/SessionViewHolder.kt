/*
 * Binds one SelectSessionSt to a channel-select row: a title, a line with the handle and member
 * count, a checkbox, and an avatar loaded with Glide over a lettered placeholder. Clicks go to the
 * adapter's domain context, which must implement SessionClickListener. onUpdate with payload 0
 * refreshes only the checkbox.
 */
package app.explore2

import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.text.GradientBadgeDrawable
import com.bumptech.glide.Glide
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.TmExApp.adapter.DomainContext
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.explore.bean.SelectSessionSt
import com.lanmerex.view.AvatarView
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.regular.databinding.ItemChannelSelectBinding
import org.telegram.ui.ActionBar.Theme

class SessionViewHolder(
    parent: ViewGroup
) : BaseViewHolder(ItemChannelSelectBinding.inflate(
    LayoutInflater.from(parent.context)
    , parent
    , false
).root) {
    /**
     * Binds to itemView, the root inflated in the constructor, so both refer to the same views.
     */
    val binding: ItemChannelSelectBinding = ItemChannelSelectBinding.bind(itemView)

    init {
        binding.ivMute.visibility = View.GONE
        binding.tvTitle.setFakeBold(true)
        binding.divideLine.visibility = View.VISIBLE
    }

    fun bindSession(data: SelectSessionSt) {
        super.onBindData(data)
        with(binding) {
            tvTitle.text = data.name
            // A null or empty linkName gives no handle, and the line then shows only the member
            // label. Otherwise the line reads "@" plus the name, a comma, then that label.
            val linkName = if (data.linkName.isNullOrEmpty()) "" else "@${data.linkName}"
            val subLabel = LocaleController.formatString(
                "Members",
                R.string.Members,
                data.memberCnt
            )
            if (linkName.isNotEmpty()) {
                tvUsername.text = "$linkName, $subLabel"
            } else {
                tvUsername.text = subLabel
            }
            selectBox.isChecked = data.select
            val avatarImg = data.imageAvatar
            // A rounded drawable lettered from the name, passed to two steps of the Glide request
            // chain.
            val avatarDrawable = GradientBadgeDrawable().apply {
                setText(data.name)
                setSolidColor(Theme.getColor(Theme.key_avatar_backgroundRed))
                setCornerRadius(AutoSizeEtx.dp(16f))
            }
            Glide.with(ivAvatar)
                .asDrawable()
                .placeholder(avatarDrawable)
                .error(avatarDrawable)
                .load(avatarImg.url)
                .circleCrop().into(object : CustomViewTarget<AvatarView, Drawable>(ivAvatar) {
                    // All three callbacks put whatever drawable they receive straight onto
                    // ivAvatar.
                    override fun onLoadFailed(drawable: Drawable?) {
                        binding.ivAvatar.setImageDrawable(drawable)
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable>?
                    ) {
                        binding.ivAvatar.setImageDrawable(resource)
                    }

                    override fun onResourceCleared(drawable: Drawable?) {
                        binding.ivAvatar.setImageDrawable(drawable)
                    }
                })
            // The cast throws if the adapter's domain context does not implement
            // SessionClickListener.
            root.setOnClickListener {
                (mDomainContext as SessionClickListener).onSessionClick(data)
            }
        }
    }

    override fun onBindData(data: Any?) {
        bindSession(data as SelectSessionSt)
    }

    override fun onUpdate(data: Any?, payload: Int) {
        super.onUpdate(data, payload)
        // Payload 0 updates only the checkbox and leaves the text and avatar as they were bound.
        if (payload == 0) {
            binding.selectBox.isChecked = (data as SelectSessionSt).select
        }
    }

    companion object

    interface SessionClickListener : DomainContext {
        fun onSessionClick(session: SelectSessionSt)
    }
}
