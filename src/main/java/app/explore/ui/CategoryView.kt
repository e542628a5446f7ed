/*
 * One category card of the explore page and the channel timeline: a header with the category's
 * label and a "more" link, a horizontal row of its sessions (SessionView cards) and, when the
 * category's filter has tags, a row of tag chips. Taps go to the CategoryListener: a session card,
 * a tag (with the filter key the tags came from and the category id) or the header (the whole
 * category). The tags are the translated ones ("tagTrans") while explore translation is on and
 * the filter has them, else "tag".
 */
package app.explore.ui

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.explore.bean.CategorySt
import com.lanmerex.explore.bean.SessionSt
import com.lanmerex.language.TranslationManager
import org.telegram.group.R
import org.telegram.messenger.LocaleController
import org.telegram.ui.ActionBar.Theme
import skin.widget.SkinSupportable

class CategoryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs), SkinSupportable {

    interface CategoryListener {
        fun onSessionClicked(sessionView: View, categorySt: CategorySt, sessionSt: SessionSt)

        /** tagCategory: the filter key the tag came from; categoryLabel: the category's id. */
        fun onTagClicked(sessionView: View, categorySt: CategorySt, tag: String, tagCategory: String?, categoryLabel: String?)

        /** category: the category's id. */
        fun onMoreClick(sessionView: View, categorySt: CategorySt, category: String?)
    }

    private var listener: CategoryListener? = null
    private var category: String? = null
    private var categorySt: CategorySt? = null
    private var tagKey: String? = null
    private val sessions = ArrayList<SessionSt>()
    private val tags = ArrayList<String>()

    private val titleView = TextView(context)
    private val moreView = TextView(context)
    private val sessionList = RecyclerView(context)
    private val divider = View(context)
    private val tagList = RecyclerView(context)

    init {
        orientation = VERTICAL
        setPadding(0, 0, 0, AutoSizeEtx.dp(12f))

        val header = LinearLayout(context)
        header.orientation = HORIZONTAL
        header.gravity = Gravity.CENTER_VERTICAL
        header.setPadding(AutoSizeEtx.dp(16f), AutoSizeEtx.dp(12f), AutoSizeEtx.dp(16f), AutoSizeEtx.dp(8f))
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        titleView.paint.isFakeBoldText = true
        header.addView(titleView, LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        moreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        moreView.text = LocaleController.getString("DescriptionMore", R.string.DescriptionMore)
        header.addView(moreView, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        titleView.setOnClickListener { dispatchMore() }
        moreView.setOnClickListener { dispatchMore() }
        addView(header, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        setUpRow(sessionList)
        sessionList.adapter = SessionAdapter()
        addView(sessionList, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val dividerParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AutoSizeEtx.dp(0.5f))
        dividerParams.setMargins(AutoSizeEtx.dp(16f), AutoSizeEtx.dp(12f), AutoSizeEtx.dp(16f), AutoSizeEtx.dp(12f))
        addView(divider, dividerParams)

        setUpRow(tagList)
        tagList.adapter = TagAdapter()
        addView(tagList, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        applySkin()
    }

    /** A horizontal row with 16dp side padding and an 8dp gap after every item but the last. */
    private fun setUpRow(row: RecyclerView) {
        row.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        row.overScrollMode = OVER_SCROLL_NEVER
        row.clipToPadding = false
        row.setPadding(AutoSizeEtx.dp(16f), 0, AutoSizeEtx.dp(16f), 0)
        row.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val count = parent.adapter?.itemCount ?: 0
                val last = parent.getChildAdapterPosition(view) == count - 1
                outRect.set(0, 0, if (last) 0 else AutoSizeEtx.dp(8f), 0)
            }
        })
    }

    /**
     * Shows categorySt under label; category is its id, handed back with tag and header taps. A
     * reused card starts both rows from their first item again.
     */
    fun bindCategory(label: String?, category: String, categorySt: CategorySt) {
        this.category = category
        this.categorySt = categorySt
        titleView.text = label

        sessions.clear()
        categorySt.sessions?.let { sessions.addAll(it) }
        sessionList.adapter?.notifyDataSetChanged()
        sessionList.scrollToPosition(0)

        val filter = categorySt.filter
        tagKey = when {
            filter == null -> null
            TranslationManager.getInstance().isExploreEnabled() && filter.containsKey(CategorySt.FILTER_KEY_TRANS_TAG) -> CategorySt.FILTER_KEY_TRANS_TAG
            else -> CategorySt.FILTER_KEY_TAG
        }
        val tagValues = tagKey?.let { filter?.get(it) }
        tags.clear()
        if (tagValues.isNullOrEmpty()) {
            tagKey = null
            divider.visibility = GONE
            tagList.visibility = GONE
        } else {
            tags.addAll(tagValues)
            divider.visibility = VISIBLE
            tagList.visibility = VISIBLE
        }
        tagList.adapter?.notifyDataSetChanged()
        tagList.scrollToPosition(0)
    }

    fun setCategoryClickListener(listener: CategoryListener?) {
        this.listener = listener
    }

    private fun dispatchMore() {
        val st = categorySt ?: return
        listener?.onMoreClick(this, st, category)
    }

    override fun applySkin() {
        setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
        titleView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
        moreView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueText))
        divider.setBackgroundColor(Theme.getColor(Theme.key_divider))
        tagList.adapter?.notifyDataSetChanged()
    }

    private class Holder(view: View) : RecyclerView.ViewHolder(view)

    private inner class SessionAdapter : RecyclerView.Adapter<Holder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = Holder(SessionView(parent.context))

        override fun getItemCount(): Int = sessions.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val session = sessions[position]
            val view = holder.itemView as SessionView
            view.session = session
            view.setOnClickListener {
                val st = categorySt ?: return@setOnClickListener
                listener?.onSessionClicked(it, st, session)
            }
        }
    }

    private inner class TagAdapter : RecyclerView.Adapter<Holder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val chip = TextView(parent.context)
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            chip.setBackgroundResource(R.drawable.bg_explore_tag)
            chip.setPadding(AutoSizeEtx.dp(10f), AutoSizeEtx.dp(3f), AutoSizeEtx.dp(10f), AutoSizeEtx.dp(3f))
            return Holder(chip)
        }

        override fun getItemCount(): Int = tags.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val tag = tags[position]
            val chip = holder.itemView as TextView
            chip.text = tag
            chip.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueText))
            chip.setOnClickListener {
                val st = categorySt ?: return@setOnClickListener
                listener?.onTagClicked(it, st, tag, tagKey, category)
            }
        }
    }
}
