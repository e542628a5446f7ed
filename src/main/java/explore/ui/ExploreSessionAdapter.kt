/*
 * Shows SessionSt entries as explore detail cards. setData replaces the shared items list and
 * appendData extends it, and each then refreshes the whole list. onCreateViewHolder gives each
 * card a rounded white background and passes a recolouring callback to SkinHelper.
 * onBindViewHolder fills in the title, member count, description, first tag, avatar, username and
 * verified badge, and sets a click that opens the session's t.me link through Browser.
 */
package explore.ui

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.common.DensityUtils
import app.session.formatMemberCount
import app.ui2.SkinHelper
import app.ui.text.GradientBadgeDrawable
import com.bumptech.glide.Glide
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.explore.bean.SessionSt
import org.telegram.messenger.browser.Browser
import org.telegram.messenger.regular.databinding.ItemExploreDetailBinding
import org.telegram.ui.ActionBar.Theme

class ExploreSessionAdapter() :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Typed as Any, but onBindViewHolder casts every entry to SessionSt, so only SessionSt values
     * may go in; the list is public, so direct edits also need a notify call.
     */
    val items = mutableListOf<Any>()

    class SessionViewHolder(val binding: ItemExploreDetailBinding) :
        RecyclerView.ViewHolder(binding.root)

    fun setData(datas: List<Any>) {
        items.clear()
        items.addAll(datas)
        // Rebinds every visible row, since no per-item change is tracked.
        notifyDataSetChanged()
    }

    fun appendData(datas: List<Any>) {
        items.addAll(datas)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size
    fun isEmpty(): Boolean = items.isEmpty()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This cast holds because onCreateViewHolder only creates SessionViewHolder.
        val holder = holder as SessionViewHolder
        val item = items[position] as SessionSt
        val binding = holder.binding
        binding.tvTitle.text = item.getCurrentName()
        // Both branches set visibility because views are recycled; a bot row must hide views that
        // an earlier non-bot row showed.
        val isBot = item.category == "bot"
        if (isBot) {
            binding.ivMember.visibility = View.GONE
            binding.tvMemberCount.visibility = View.GONE
        } else {
            binding.ivMember.visibility = View.VISIBLE
            binding.tvMemberCount.visibility = View.VISIBLE
            binding.tvMemberCount.text = item.formatMemberCount()
        }
        // The divider line is shown and hidden together with the description.
        if (item.getCurrentDesc().isNotEmpty()) {
            binding.desc.visibility = View.VISIBLE
            binding.desc.text = item.getCurrentDesc()
            binding.line.visibility = View.VISIBLE
        } else {
            binding.desc.visibility = View.GONE
            binding.line.visibility = View.GONE
        }
        if (item.getCurrentTags().isNotEmpty()) {
            binding.tagGroup.visibility = View.VISIBLE
            // Only the first tag is shown, however many the list holds.
            binding.tag.text = item.getCurrentTags()[0]
        } else {
            binding.tagGroup.visibility = View.GONE
        }

        // A placeholder built from the name on the red avatar colour with 22dp corners; it is
        // passed to the Glide chain when a URL exists, and set as the background otherwise.
        val avatarDrawable = GradientBadgeDrawable().apply {
            setText(item.getCurrentName())
            setSolidColor(Theme.getColor(Theme.key_avatar_backgroundRed))
            setCornerRadius(AutoSizeEtx.dp(22f))
        }

        // A null avatar, a null URL and an empty URL all fall to the placeholder branch.
        if (!item.imageAvatar?.url.isNullOrEmpty()) {
            binding.ivAvatar.background = null
            item.imageAvatar?.url?.let { url ->
                Glide.with(binding.root.context)
                    .load(url)
                    .circleCrop()
                    .error(avatarDrawable)
                    .into(binding.ivAvatar)
            }
        } else {
            Glide.with(binding.root.context).clear(binding.ivAvatar)
            binding.ivAvatar.background = avatarDrawable
        }

        // A null linkName becomes "@"; a 16-character name keeps its first 12 characters, so
        // "abcdefghijklmnop" shows as "@abcdefghijkl...".
        binding.tvUsername.text = "@${TextTruncator.truncate(12, item.linkName ?: "")}"
        // The check drawable is layered over the verified badge drawable, building a new
        // LayerDrawable on every bind.
        val layerDrawable = LayerDrawable(
            arrayOf(
                Theme.dialogs_verifiedDrawable,
                Theme.dialogs_verifiedCheckDrawable
            )
        )
        binding.ivVerify.setImageDrawable(layerDrawable)
        binding.ivVerify.visibility = if (item.verified) View.VISIBLE else View.GONE
        // The listener captures this bind's item, so a rebind replaces it with the new row's item.
        binding.root.setOnClickListener { v ->
            openSessionLink(item, v)
        }
    }

    private fun openSessionLink(
        st: SessionSt,
        v: View
    ) {
        Browser.openUrl(v.context, buildTelegramUrl(st.linkName ?: ""))
    }

    fun buildTelegramUrl(linkName: String): String {
        val encoded = linkName
        return "https://t.me/$encoded"
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val context = parent.context
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val binding = ItemExploreDetailBinding.inflate(inflater, parent, false)
        val cardRoot = binding.cardRoot
        val background = GradientDrawable().apply {
            cornerRadius = DensityUtils.dp(12).toFloat()
            setColor(Theme.getColor(Theme.key_windowBackgroundWhite))
        }
        cardRoot.background = background
        // The callback resets the card's colour to the current windowBackgroundWhite value.
        SkinHelper.applySkin(inflater) { tintCardWhite(binding) }
        return SessionViewHolder(binding)
    }

    private fun tintCardWhite(binding: ItemExploreDetailBinding) {
        val bg = binding.cardRoot.background
        // The colour can only be changed on a GradientDrawable, which is the type
        // onCreateViewHolder sets.
        if (bg is GradientDrawable) {
            bg.setColor(Theme.getColor(Theme.key_windowBackgroundWhite))
        }
    }

}
