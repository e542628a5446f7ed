/*
 * Shows tag strings as selectable chips. setTags replaces the tags and the selected values and
 * then refreshes the list. Binding gives each chip a themed background and marks a chip selected
 * when its text equals selectedTag. A click sends the tag and the chip's current selection state
 * to the listener registered through setListener.
 */
package explore.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.EventTracker
import org.telegram.group.R
import org.telegram.messenger.regular.databinding.ItemFilterTagBinding
import org.telegram.ui.ActionBar.Theme

class TagFilterAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val tags = mutableListOf<String>()
    private var listener: TagSelectListener? = null
    private var selectedTag: String = ""
    private var selectedTagAttr: String = ""

    interface TagSelectListener {
        fun onTagSelected(tag: String, isSelected: Boolean)
    }

    /**
     * The selection is stored before notifyDataSetChanged, so the rebind that follows compares
     * each chip against the new selectedTag.
     */
    fun setTags(tags: List<String>, selectTag: String, selectTagAttr: String) {
        this.selectedTag = selectTag
        this.selectedTagAttr = selectTagAttr
        this.tags.clear()
        this.tags.addAll(tags)
        notifyDataSetChanged()
    }

    fun setListener(listener: TagSelectListener?) {
        this.listener = listener
    }

    override fun getItemCount(): Int = tags.size

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // This cast holds because onCreateViewHolder only creates TagViewHolder.
        holder as TagViewHolder
        val tag = tags[position]
        val tv = holder.binding.tagName
        tv.text = tag
        tv.setTextColor(
            ContextCompat.getColor(
                tv.context,
                R.color.chat_outFileInfoText
            )
        )
        // The unselected background is tinted with SRC_IN, which keeps the drawable's shape and
        // alpha but replaces its colour: chat_inFileBackground in a dark theme and
        // windowBackgroundGray otherwise.
        val selectedBg = ContextCompat.getDrawable(
            tv.context,
            R.drawable.explore_filter_tag_bg_unselected
        )
        selectedBg?.colorFilter = android.graphics.PorterDuffColorFilter(
            ContextCompat.getColor(
                tv.context,
                if (Theme.getCurrentTheme().isDark) R.color.chat_inFileBackground else R.color.windowBackgroundGray
            ),
            android.graphics.PorterDuff.Mode.SRC_IN
        )
        tv.setBackgroundDrawable(selectedBg)

        // This local function captures this bind's tag and tv, so each chip reports its own tag.
        fun onTagClicked(v: View) {
            // Reads isSelected at click time, and nothing in the click path toggles it, so the
            // listener receives the state set during binding or changed elsewhere.
            val isSelected = v.isSelected
            // The text colour is windowBackgroundWhiteValueText when selected and
            // chat_outFileInfoText otherwise.
            val textColor = ContextCompat.getColor(
                v.context,
                if (v.isSelected) R.color.windowBackgroundWhiteValueText else R.color.chat_outFileInfoText
            )
            tv.setTextColor(textColor)
            val bgDrawable = ContextCompat.getDrawable(
                v.context,
                R.drawable.explore_filter_tag_bg_selected
            )
            bgDrawable?.colorFilter = android.graphics.PorterDuffColorFilter(
                ContextCompat.getColor(tv.context, R.color.windowBackgroundWhiteValueText),
                android.graphics.PorterDuff.Mode.SRC_IN
            )
            if (v.isSelected) tv.setBackgroundDrawable(bgDrawable)
            listener?.onTagSelected(tag, isSelected)
        }

        tv.setOnClickListener { onTagClicked(it) }
        // Set after the listener so recycled chips lose stale selection; with selectedTag "Music",
        // only the chip whose text is exactly "Music" is selected.
        tv.isSelected = tag == selectedTag
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The inflation time is measured in wall-clock milliseconds and reported to EventTracker
        // under this class's simple name.
        val start = System.currentTimeMillis()
        val binding = ItemFilterTagBinding.inflate(inflater, null, false)
        val duration = System.currentTimeMillis() - start
        EventTracker.trackViewInflate( duration, TagFilterAdapter::class.java.simpleName)
        return TagViewHolder(binding)
    }

    class TagViewHolder(val binding: ItemFilterTagBinding) : RecyclerView.ViewHolder(binding.root)
}
