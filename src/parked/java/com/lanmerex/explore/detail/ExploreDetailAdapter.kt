/*
 * Binds a list of SessionSt entries to explore detail rows. Each row shows the name, an optional
 * member count, a description, the first tag, an avatar, the username and a verified mark. Tapping
 * a row opens the entry's t.me link. setData replaces the list and addData appends to it, and both
 * redraw every row. onBindViewHolder sets every view it toggles in both branches, so a recycled
 * holder never keeps the previous entry's state.
 */
package com.lanmerex.explore.detail

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.explore.bean.SessionSt
import com.lanmerex.explore.bean.memberCntValueFormat
import com.lanmerex.explore.view.drawable.TextDrawable

import org.telegram.messenger.browser.Browser
import org.telegram.messenger.regular.databinding.ItemExploreDetailBinding
import org.telegram.ui.ActionBar.Theme

class ExploreDetailAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    fun isEmpty(): Boolean = dataList.isEmpty()

    private val dataList = mutableListOf<SessionSt>()

    /**
     * Appends after the existing entries without checking for duplicates, then redraws all rows
     * rather than only the added range.
     */
    fun addData(datas: List<SessionSt>) {
        dataList.addAll(datas)
        notifyDataSetChanged()
    }

    fun setData(datas: List<SessionSt>) {
        dataList.clear()
        dataList.addAll(datas)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val binding = ItemExploreDetailBinding.inflate(inflater, parent, false)
        return DetailViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // This cast holds because onCreateViewHolder only ever creates a DetailViewHolder.
        val viewHolder = (holder as DetailViewHolder)
        val item = dataList[position]
        val binding = viewHolder.binding
        binding.tvTitle.text = item.currentName
        // Bots hide the member icon and count; every other category shows the formatted count.
        if (item.category == "bot") {
            binding.ivMember.visibility = View.GONE
            binding.tvMemberCount.visibility = View.GONE
        } else {
            binding.ivMember.visibility = View.VISIBLE
            binding.tvMemberCount.visibility = View.VISIBLE
            binding.tvMemberCount.text = item.memberCntValueFormat()
        }

        if (item.currentDesc.isNotEmpty()) {
            binding.desc.visibility = View.VISIBLE
            binding.desc.text = item.currentDesc
            binding.line.visibility = View.VISIBLE
        } else {
            binding.desc.visibility = View.GONE
            binding.line.visibility = View.GONE
        }
        // Only the first tag is shown; for example, tags [a, b] display a.
        if (item.currentTags.isNotEmpty()) {
            binding.tagGroup.visibility = View.VISIBLE
            binding.tag.text = item.currentTags[0]
        } else {
            binding.tagGroup.visibility = View.GONE
        }

        // This avatar is drawn from the name. It serves as Glide's error image, or as the
        // background when there is no URL.
        val drawable = TextDrawable()
        drawable.setText(item.currentName)
        drawable.setColor(Theme.getColor(Theme.key_avatar_backgroundRed))
        drawable.setRoundRadius(AutoSizeEtx.dp(22.0f))

        val imageAvatar = item.imageAvatar
        val url = imageAvatar?.url
        if (!url.isNullOrEmpty()) {
            // The background is cleared so that a fallback left by a recycled row does not show
            // around the circular image.
            binding.ivAvatar.background = null
            binding.root.let {
                Glide.with(it.context)
                        .load(url)
                        .circleCrop()
                        .error(drawable)
                        .into(binding.ivAvatar)
            }
        } else {
            // Clearing cancels any pending load for this recycled view, so a late image cannot
            // cover the fallback.
            Glide.with(binding.root.context).clear(binding.ivAvatar)
            binding.ivAvatar.background = drawable
        }


        // The username is cut to 12 characters; for example, a 15-character name shows its first
        // 12 plus "...". A null linkName becomes an empty name.
        binding.tvUsername.text = "@" + StringExt.maxLengthString(12, item.linkName ?: "")

        // Stacks the verified badge and its check mark into a single drawable.
        val drawables = LayerDrawable(arrayOf<Drawable>(Theme.dialogs_verifiedDrawable, Theme.dialogs_verifiedCheckDrawable))
        binding.ivVerify.setImageDrawable(drawables)
        binding.ivVerify.visibility = if (item.verified) View.VISIBLE else View.GONE

        binding.root.setOnClickListener {
            // The link uses the full linkName, not the shortened text shown in the row.
            Browser.openUrl(it.context,getLink(item.linkName ?:""))
        }

    }

    private fun getLink(str: String):String{
        return "https://t.me/$str"
    }

    class DetailViewHolder(val binding: ItemExploreDetailBinding) : RecyclerView.ViewHolder(binding.root)
}
