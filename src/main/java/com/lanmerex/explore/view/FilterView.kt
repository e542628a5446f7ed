/*
 * Shows a row of up to four filter tags; tapping one opens a three-column grid of that tag's
 * options above a mask, and picking an option records it in selectTagMap keyed by the tag's attr.
 * bindTags must run after init has collected the tag views, and it seeds default values. Clicks go
 * through onTagClick and showOptions to the adapter, whose callback updates the map, notifies
 * filterStateListener and collapses the panel. A stored value equal to currentDisplayAll counts as
 * no filter, and that one string is shared by every attr, with the last tag that seeded a default
 * setting it.
 */
package com.lanmerex.explore.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.explore.bean.ExploreDetailTagBean
import explore.ui.GridSpacingDecoration
import explore.ui.TagFilterAdapter
import org.telegram.group.R
import org.telegram.messenger.regular.databinding.LayoutFilterViewBinding
import app.analytics2.EventTracker
import skin.support.widget.SkinCompatFrameLayout

class FilterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
) : SkinCompatFrameLayout(context, attrs, defStyleAttr) {

    private lateinit var layoutFilterViewBinding: LayoutFilterViewBinding
    private var selectedTagView: FilterTagView? = null
    var filterStateListener: FilterStateListener? = null

    private var isOptionsPanelExpanded = false
    private val tagViews = arrayListOf<FilterTagView>()
    var selectTagMap = mutableMapOf<String, String>()
    private val tagViewsByAttr = mutableMapOf<String, FilterTagView>()
    private val attrNames = mutableMapOf<String, String>()

    private val filterTagAdapter by lazy(::createTagAdapter)

    var enableClick = true

    private var currentDisplayAll = ""

    init {
        val start = System.currentTimeMillis()
        // Inflation time is measured around the inflate call and reported to EventTracker under
        // the class's simple name.
        layoutFilterViewBinding = LayoutFilterViewBinding.inflate(LayoutInflater.from(context), this, true)
        val cost = System.currentTimeMillis() - start
        EventTracker.trackViewInflate(cost, FilterView::class.java.simpleName)

        // Options panel: rounded bottom corners only
        layoutFilterViewBinding.rvFilterTag.background = GradientDrawable().apply {
            setColor(ContextCompat.getColor(context, R.color.actionBarDefault))
            val radius = AutoSizeEtx.dpf2(12f)
            // The eight values are x/y radius pairs for each corner, clockwise from top-left, so
            // only the last four entries round anything.
            cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, radius, radius, radius, radius)
        }
        init()
    }

    private fun createTagAdapter(): TagFilterAdapter {
        return TagFilterAdapter()
    }

    /**
     * Tags are matched to the fixed tag views by index, so any tag past the fourth is ignored.
     * Each call replaces the views' attr values and click listeners.
     */
    fun bindTags(tagsList: List<ExploreDetailTagBean>) {
        tagsList.forEachIndexed { index, tag ->
            attrNames[tag.attr] = tag.name
            if (index < tagViews.size) {
                val tagView = tagViews[index]
                tagView.visibility = VISIBLE
                tagView.attr = tag.attr
                if (tag.displayAll.isNullOrEmpty() == false) {
                    // A default is seeded only when the attr has no entry yet, so a value the user
                    // already picked survives a rebind.
                    if (selectTagMap.containsKey(tag.attr) == false) {
                        currentDisplayAll = tag.displayAll
                        selectTagMap[tag.attr] = tag.displayAll
                    }
                }
                // With displayAll "All", a stored "All" shows the tag's own name, while a stored
                // "English" shows "English".
                tagView.setContent(
                    if (selectTagMap.containsKey(tag.attr) && selectTagMap[tag.attr] != currentDisplayAll) {
                        selectTagMap[tag.attr].orEmpty()
                    } else {
                        tag.name
                    }
                )
                tagViewsByAttr[tag.attr] = tagView

                tagView.setOnClickListener {
                    onTagClick(
                        tagView,
                        tag,
                        it
                    )
                }
            }
        }
        // Views beyond the list length are set to GONE; bound views are made visible above.
        for (index in tagsList.size until tagViews.size) {
            tagViews[index].visibility = GONE
        }
        updateTagSelection()
    }

    private fun onTagClick(
        tagView: FilterTagView,
        tag: ExploreDetailTagBean,
        it: View
    ) {
        if (enableClick == false) {
            return
        }
        // Calling showOptions on an already expanded view collapses it through hideOptions, which
        // also clears selectedTagView and hides the panel. The tag passed here matters only if
        // that view was not expanded.
        if (selectedTagView != it) {
            selectedTagView?.apply {
                showOptions(this, tag)
            }
        }
        // If the same view is tapped again, it is still expanded here, so the next showOptions
        // call collapses it and selectedTagView becomes null.
        this.selectedTagView = it as FilterTagView?
        showOptions(
            tagView,
            tag
        )
        updateTagSelection()
    }

    private fun showOptions(
        tagView: FilterTagView,
        tag: ExploreDetailTagBean
    ) {
        if (tagView.isExpanded()) {
            hideOptions(tagView)
            return
        }
        isOptionsPanelExpanded = true
        val options = tag.options
        layoutFilterViewBinding.rvFilterTag.visibility = VISIBLE
        updateOptions(options, tag.attr)
        tagView.setExpand(true)
        layoutFilterViewBinding.mask.visibility = VISIBLE
    }

    private fun hideOptions(selectedTagView: FilterTagView?) {
        layoutFilterViewBinding.rvFilterTag.visibility = GONE
        isOptionsPanelExpanded = false
        selectedTagView?.setExpand(false)
        this.selectedTagView = null
        layoutFilterViewBinding.mask.visibility = GONE
    }

    private fun updateOptions(
        list: List<String>,
        attr: String
    ) {
        // The adapter is given the current value for this attr, or an empty string when nothing is
        // stored.
        filterTagAdapter.setTags(list, selectTagMap[attr] ?: "", attr)
    }

    private fun updateTagSelection() {
        tagViewsByAttr.forEach { (attr, tagView) ->
            tagView.isSelected = selectTagMap.containsKey(attr) && selectTagMap[attr] != currentDisplayAll
        }
    }

    private fun initRecyclerView() {
        val layoutManager = GridLayoutManager(context, TAG_SPAN_COUNT)
        filterTagAdapter.setListener(object : TagFilterAdapter.TagSelectListener {
            override fun onTagSelected(tag: String, isCurrentAll: Boolean) {
                // When isCurrentAll is true, the map and labels stay unchanged, but the panel
                // still closes below.
                if (isCurrentAll.not()) {
                    val attr = selectedTagView?.attr
                    // Changing the language resets every other selection
                    if (attr == ATTR_LANGUAGE) {
                        // Only the language entry remains after this, because it is written back
                        // on the next line. onTagSelected fires before that write.
                        selectTagMap.clear()
                        tagViewsByAttr.forEach { (a, view) -> view.setContent(attrNames[a].orEmpty()) }
                        filterStateListener?.onTagSelected(tag)
                    }
                    attr?.let { selectTagMap[it] = tag }
                    if (tag != currentDisplayAll) {
                        selectedTagView?.setContent(tag)
                    } else {
                        // Choosing the default puts the tag's own name back, taken from attrNames,
                        // which bindTags fills.
                        selectedTagView?.setContent(attr?.let { attrNames[it] } ?: "")
                    }
                    // The listener is handed selectTagMap itself, so later changes to the map are
                    // visible through that reference.
                    filterStateListener?.onSelectionChanged(selectTagMap)
                }
                updateTagSelection()
                hideOptions(selectedTagView)
            }
        })
        layoutFilterViewBinding.rvFilterTag.layoutManager = layoutManager
        layoutFilterViewBinding.rvFilterTag.adapter = filterTagAdapter
        layoutFilterViewBinding.rvFilterTag.addItemDecoration(
            GridSpacingDecoration(
                TAG_SPAN_COUNT,
                AutoSizeEtx.dp(TAG_SPACING_DP),
                AutoSizeEtx.dp(TAG_SPACING_DP),
                AutoSizeEtx.dp(TAG_PADDING_DP)
            )
        )
    }

    /**
     * The number of tags the row can show is fixed at these four views.
     */
    private fun collectTagViews() {
        tagViews.apply {
            add(layoutFilterViewBinding.tag1)
            add(layoutFilterViewBinding.tag2)
            add(layoutFilterViewBinding.tag3)
            add(layoutFilterViewBinding.tag4)
        }
    }

    private fun init() {
        // Tag views must be collected before any bindTags call, and the adapter listener must be
        // set before the panel can be opened.
        collectTagViews()
        initRecyclerView()
        layoutFilterViewBinding.mask.setOnClickListener {
            onMaskClick(it)
        }
    }

    /**
     * Tapping the mask closes the panel without changing any selection.
     */
    private fun onMaskClick(it: View) {
        hideOptions(selectedTagView)
        updateTagSelection()
    }

    /**
     * onTagSelected reports only language changes, while onSelectionChanged reports every
     * non-default pick.
     */
    interface FilterStateListener {
        fun onTagSelected(tag: String)

        fun onSelectionChanged(map: Map<String, String>)
    }

    companion object {
        private const val TAG_SPAN_COUNT = 3
        private const val TAG_SPACING_DP = 8f
        private const val TAG_PADDING_DP = 16f
        /**
         * The attr value whose selection clears all others.
         */
        private const val ATTR_LANGUAGE = "language"
    }
}
