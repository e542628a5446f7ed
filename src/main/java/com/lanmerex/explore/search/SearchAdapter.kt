/*
 * Backs a RecyclerView of search results split into channel, group and bot lists. setData stores
 * the lists, works out where each section title sits, and refreshes the whole list. getItemCount,
 * getItemViewType and onBindViewHolder then use those stored title positions to map each position
 * to either a title or an entry of one list. When category is 1, 2 or 3, only that one list is
 * shown and there are no titles; otherwise every non-empty section appears, with channels first,
 * then groups, then bots. Title rows post a NotificationCenter event carrying their section code,
 * and item rows highlight searchText and open the entry's link when tapped.
 */
package com.lanmerex.explore.search

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.view.isGone
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.bumptech.glide.Glide
import com.lanmerex.TmExtApp.app.ContextProvider
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.explore.bean.SessionSt
import com.lanmerex.explore.bean.memberCntValueFormat
import com.lanmerex.explore.detail.StringExt
import com.lanmerex.explore.view.drawable.TextDrawable

import org.telegram.group.R
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.UserConfig
import org.telegram.messenger.browser.Browser
import org.telegram.messenger.regular.databinding.ItemExploreDetailBinding
import org.telegram.messenger.regular.databinding.SearchSectionTitleBinding
import org.telegram.ui.ActionBar.Theme

class SearchAdapter(
	private val category: Int
) : RecyclerView.Adapter<ViewHolder>() {

	/**
	 * Only setData replaces these lists, and a null argument there leaves the matching list
	 * unchanged.
	 */
	private var groupData = emptyList<SessionSt>()
	private var channelData = emptyList<SessionSt>()
	private var botData = emptyList<SessionSt>()


	/**
	 * Adapter position of each section's title row, or -1 when that section is empty; setData
	 * recomputes them, so they only match the lists as setData last left them.
	 */
	private var groupTitlePosition = -1
	private var channelTitlePosition = -1
	private var botTitlePosition = -1

	var searchText: String = ""

	override fun onCreateViewHolder(
		parent: ViewGroup,
		viewType: Int
	): ViewHolder {
		val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
		// getItemViewType returns 0 for title rows; every other type inflates an entry row.
		if (viewType == 0) {
			val binding = SearchSectionTitleBinding.inflate(
				inflater,
				parent,
				false
			)
			return TitleViewHolder(binding)
		} else {
			val binding = ItemExploreDetailBinding.inflate(
				inflater,
				parent,
				false
			)
			// Each holder reads the adapter's current searchText when it is bound.
			return ItemViewHolder(binding, searchText)
		}
	}

	override fun onBindViewHolder(
		holder: ViewHolder,
		position: Int
	) {
		// With a single category there are no titles, so position indexes the chosen list
		// directly; 1 selects channels, 2 groups, and any other value above 0 bots.
		if (category > 0) {
			val data = when (category) {
				1 -> channelData
				2 -> groupData
				else -> botData
			}
			if (position < data.size) {
				(holder as ItemViewHolder).bind(data[position])
			}
		} else {
			// The codes passed to the title holders follow the same numbering as category: 2
			// group, 1 channel, 3 bot.
			if (position == groupTitlePosition) {
				(holder as TitleViewHolder).bind(
					ContextProvider.get().getString(R.string.explore_search_group),
					2
				)
			} else if (position == channelTitlePosition) {
				(holder as TitleViewHolder).bind(
					ContextProvider.get().getString(R.string.explore_search_channel),
					1
				)
			} else if (position == botTitlePosition) {
				(holder as TitleViewHolder).bind(
					ContextProvider.get().getString(R.string.explore_search_bot),
					3
				)
			} else {
				// Find the section this position falls into and its title position
				val (data, titlePosition) = when {
					// Sections are laid out as channel, group, bot, so checking the latest title
					// first finds the section holding the position. Example: with 2 channels, 3
					// groups and 1 bot, the titles sit at 0, 3 and 7; position 5 is past group
					// title 3 but not bot title 7, giving index 5 - 3 - 1 = 1.
					position > botTitlePosition && botTitlePosition >= 0 -> botData to botTitlePosition
					position > groupTitlePosition && groupTitlePosition >= 0 -> groupData to groupTitlePosition
					position > channelTitlePosition && channelTitlePosition >= 0 -> channelData to channelTitlePosition
					else -> emptyList<SessionSt>() to -1
				}
				val index = position - titlePosition - 1
				if (index < data.size) {
					(holder as ItemViewHolder).bind(data[index])
				}
			}
		}
	}

	override fun getItemCount(): Int {
		// In the mixed view each non-empty list adds one title row; with 2 channels, 3 groups and
		// no bots the count is 5 + 2 = 7.
		return when (category) {
			1 -> channelData.size
			2 -> groupData.size
			3 -> botData.size
			else -> groupData.size + channelData.size + botData.size + (if(groupData.isEmpty()) 0 else 1) + (if(channelData.isEmpty())0 else 1) + (if(botData.isEmpty()) 0 else 1)
		}
	}

	override fun getItemViewType(position: Int): Int {
		if (category > 0) {
			return 1
		}
		// Only the three stored title positions are titles; an absent section's -1 never equals a
		// real position.
		return if (position == groupTitlePosition || position == channelTitlePosition || position == botTitlePosition) {
			0
		} else {
			1
		}
	}

	fun setData(
		groupData: List<SessionSt>?,
		channelData: List<SessionSt>?,
		botData: List<SessionSt>?
	) {
		groupData?.let {
			this.groupData = it
		}
		channelData?.let {
			this.channelData = it
		}
		botData?.let {
			this.botData = it
		}

		// Channels take position 0 whenever they are present.
		channelTitlePosition = if (this.channelData.isNotEmpty()) 0 else -1

		// Each title starts right after the previous section's title and items; if that section is
		// empty, its -1 plus size 0 plus 1 gives 0, so the next title moves to the top.
		groupTitlePosition = if(this.groupData.isNotEmpty()) channelTitlePosition + this.channelData.size + 1 else -1
		botTitlePosition = if(this.botData.isNotEmpty()) if(groupTitlePosition >= 0) groupTitlePosition + this.groupData.size + 1 else channelTitlePosition + this.channelData.size + 1 else -1
		notifyDataSetChanged()
	}

	class TitleViewHolder(private val binding: SearchSectionTitleBinding) : ViewHolder(binding.root) {
		fun bind(title: String, i: Int) {
			binding.tvTitle.setText(title)
			// i is the section code given in onBindViewHolder, using the adapter's category
			// numbering, and is posted on the account selected at click time.
			binding.tvMore.setOnClickListener {
				binding.root.context
				NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(
					NotificationCenter.clickSearchTabMore,
					i
				)
			}
		}
	}

	inner class ItemViewHolder(
		private val binding: ItemExploreDetailBinding,
		private val searchText: String
	) : ViewHolder(binding.root) {
		fun bind(data: SessionSt) {
			val searchText = this@SearchAdapter.searchText
			// Only the first case-insensitive match is colored; contains has already confirmed a
			// match, so indexOf gives a real start. Example: for name "Kotlin Chat" and search
			// "chat", characters 7 through 11 are colored.
			if (searchText.isNotEmpty() && data.name?.contains(searchText, true) == true) {
				val spannableString = SpannableString(data.name)
				val index = data.name?.indexOf(searchText, 0, true) ?: 0
				spannableString.setSpan(
					ForegroundColorSpan(ContextProvider.get().resources.getColor(R.color.color_primary)),
					index,
					index + searchText.length,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE
				)
				binding.tvTitle.setText(spannableString)
			} else {
				binding.tvTitle.setText(data.name)
			}

			// Bots show no member count, so the icon and count are hidden; the else branch shows
			// them again because holders are recycled.
			if (data.category == "bot") {
				binding.ivMember.isGone = true
				binding.tvMemberCount.isGone = true
			} else {
				binding.ivMember.isGone = false
				binding.tvMemberCount.isGone = false
				binding.tvMemberCount.setText(memberCntValueFormat(data))
			}

			// The plain text set first stays when the description lacks searchText; otherwise it
			// is replaced by the highlighted copy.
			if (data.desc?.isNotEmpty() == true) {
				binding.desc.isGone = false
				binding.desc.setText(data.desc)
				binding.line.isGone = false

				if (searchText.isNotEmpty() && data.desc?.contains(searchText, true) == true) {
					val spannableString = SpannableString(data.desc)
					val index = data.desc?.indexOf(searchText, 0, true) ?: 0
					spannableString.setSpan(
						ForegroundColorSpan(ContextProvider.get().resources.getColor(R.color.color_primary)),
						index,
						index + searchText.length,
						Spannable.SPAN_INCLUSIVE_INCLUSIVE
					)
					binding.desc.setText(spannableString)
				}
			} else {
				binding.desc.isGone = true
				binding.line.isGone = true
			}

			// Only the first tag shows; clearing the text otherwise keeps a recycled row from
			// showing a previous entry's tag.
			if (!data.tags.isNullOrEmpty()) {
				binding.tag.setText(data.tags!![0])
			} else {
				binding.tag.setText("")
			}

			// Fallback avatar drawn from the name, with a corner radius of half a 44 dp size.
			val drawable = TextDrawable().apply {
				setText(data.name)
				setColor(Theme.getColor(Theme.key_avatar_backgroundRed))
				setRoundRadius(AutoSizeEtx.dp(44.0f /2))
			}
			// With a URL, the background is cleared and Glide loads a circle-cropped image,
			// showing the text drawable if loading fails.
			if (data.imageAvatar?.url?.isNotEmpty() == true) {
				binding.ivAvatar.background = null
				data.imageAvatar?.url?.let { url ->
					Glide.with(binding.root.context)
						.load(url)
						.circleCrop()
						.error(drawable)
						.into(binding.ivAvatar)
				}
			} else {
				// Clearing cancels any load still pending from an earlier binding of this recycled
				// view, so a late image cannot cover the text drawable.
				Glide.with(binding.root.context).clear(binding.ivAvatar)
				binding.ivAvatar.background = drawable
			}
			binding.tvUsername.setText("@" + StringExt.maxLengthString(12, data.linkName ?: ""))

			val drawable2 = LayerDrawable(arrayOf<Drawable>(Theme.dialogs_verifiedDrawable, Theme.dialogs_verifiedCheckDrawable))
			binding.ivVerify.setImageDrawable(drawable2)
			// The badge layers the verified background and check drawables and is hidden for
			// unverified entries.
			binding.ivVerify.isGone = !data.verified

			// Tapping opens the link getLink builds from linkName.
			binding.root.setOnClickListener {
				Browser.openUrl(it.context, getLink(data.linkName ?: ""))
			}
		}

		private fun getLink(name: String): String {
			return "https://t.me/$name"
		}
	}

}
