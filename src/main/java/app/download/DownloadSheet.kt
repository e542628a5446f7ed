/*
 * Presents a three-column grid of genre and sort options and hands the chosen pair back through a
 * TypeCall. Starting values are read from typeCall during construction, staged in sortType and
 * genreType while options are tapped, and written back only by confirm(), which then runs
 * closeRun. buildItems() yields String headers mixed with SortOption cells, and refresh() keeps
 * each cell's isSelect in step with the staged values.
 */
package app.download

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.TmExApp.adapter.DomainContext
import com.lanmerex.TmExApp.adapter.ItemBinder
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.common.AutoSizeEtx
import java.util.LinkedList
import app.ui2.DrawableFactory
import app.ui2.SkinViewHelper
import org.telegram.group.R
import org.telegram.messenger.LocaleController
import org.telegram.messenger.regular.databinding.SheetDownloadFileBinding

open class DownloadSheet(context: Context, val typeCall: TypeCall) : LinearLayout(context) {

    companion object {
        // Every option type carries the flag of its group.
        const val TYPE_GENRE = 0x40
        const val TYPE_SORT = 0x80

        /**
         * Each genre is 0x40 plus an offset, e.g. GENRE_PDF 68 is 0x44, so it passes the
         * TYPE_GENRE test and never the 0x80 sort test.
         */
        const val GENRE_ALL = 64
        const val GENRE_PICTURE = 65
        const val GENRE_VIDEO = 66
        const val GENRE_EXCEL = 67
        const val GENRE_PDF = 68
        const val GENRE_TXT = 69
        const val GENRE_PPT = 70
        const val GENRE_OTHER = 71

        /**
         * Each sort value has the 0x80 bit: 138 is 0x8A, and 138 and 0x40 is 0.
         */
        const val SORT_DOWNLOAD_TIME = 138
        const val SORT_VIEW_TIME = 139
        const val SORT_SIZE = 140
    }

    /**
     * Staged choices; if a stored value matches no option, refresh() leaves that group with
     * nothing selected.
     */
    var sortType: Int = typeCall.getSortType2()
    var genreType: Int = typeCall.getGenreType2()
    /**
     * Run after confirm() stores the values; null means confirming only stores them.
     */
    var closeRun: Runnable? = null

    val binding = SheetDownloadFileBinding.inflate(LayoutInflater.from(context), this)
    /**
     * createSelectionListener() and, further down, loadItems() run during this constructor, so
     * overrides see subclass fields before their initialisers have run.
     */
    val adapter = MultiTypeAdapter(createSelectionListener())

    init {
        orientation = VERTICAL
        val padding = AutoSizeEtx.dp(16f)
        setPadding(padding, 0, padding, padding)

        // Sized to 18dp and tinted with the reset label's current text colour; a missing drawable
        // leaves the label without an icon.
        val drawable = ContextCompat.getDrawable(context, R.drawable.ic_download_reset)
        drawable?.run {
            bounds = Rect(0, 0, AutoSizeEtx.dp(18f), AutoSizeEtx.dp(18f))
            colorFilter = PorterDuffColorFilter(binding.downloadSheetReset.currentTextColor, PorterDuff.Mode.SRC_IN)
            binding.downloadSheetReset.setCompoundDrawables(this, null, null, null)
        }

        // One factory per item class, since the list mixes String headers and SortOption cells.
        adapter.registerHolderFactory(StringHolderFactory(String::class.java)).registerHolderFactory(OptionHolderFactory(SortOption::class.java))

        binding.downloadSheetOptions.apply {
            adapter = this@DownloadSheet.adapter
            overScrollMode = View.OVER_SCROLL_NEVER
            // Headers take all 3 spans, so each sits on its own row and the options after it
            // restart at spanIndex 0.
            layoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        return if (this@DownloadSheet.adapter.getData(position) is String) 3 else 1
                    }
                }
            }
            // Spaces option cells only: headers get no offset, cells outside the third column get
            // an 8dp right gap, and a cell gets an 8dp bottom gap when pos + (2 - spanIndex) is
            // below itemCount - 1; in the 13-item list, position 7 at spanIndex 0 gives 9 < 12.
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    val layoutParams = view.layoutParams
                    if (layoutParams is GridLayoutManager.LayoutParams) {
                        if (layoutParams.spanSize == 3) {
                            outRect.set(0, 0, 0, 0)
                            return
                        }

                        outRect.set(0,
                            0,
                            if (layoutParams.spanIndex != 2) AutoSizeEtx.dp(8f) else 0,
                            if (layoutParams.viewAdapterPosition + (3 - 1 - layoutParams.spanIndex) < this@DownloadSheet.adapter.itemCount - 1) AutoSizeEtx.dp(8f) else 0)
                        return
                    }

                    outRect.set(0, 0, 0, 0)
                }
            })
        }

        binding.downloadSheetResetContainer.background = DrawableFactory.createRoundedDrawable(ContextCompat.getColor(context, R.color.groupcreate_spanBackground), AutoSizeEtx.dpf2(7f))
        binding.downloadSheetReset.text = LocaleController.getString("Reset", R.string.Reset)
        binding.downloadSheetConfirm.text = LocaleController.getString("Confirm", R.string.Confirm)
        // Reset only restages values; typeCall is untouched until confirm.
        binding.downloadSheetResetContainer.setOnClickListener {
            reset()
        }
        binding.downloadSheetConfirm.setOnClickListener {
            confirm()
        }

        SkinViewHelper.applyRippleBackground(binding.downloadSheetConfirm, 7f)

        loadItems()
    }

    /**
     * Restores download-time sort and all genres in the staged values and updates the checks.
     */
    open fun reset() {
        sortType = SORT_DOWNLOAD_TIME
        genreType = GENRE_ALL
        refresh()
    }

    /**
     * Replaces the whole list, then marks the options matching the staged values.
     */
    open fun loadItems() {
        adapter.data = buildItems()
        refresh()
    }

    open fun confirm() {
        typeCall.setSortType2(sortType)
        typeCall.setGenreType2(genreType)
        closeRun?.run()
    }

    /**
     * Fixed layout: Genre header at 0, eight genres at 1–8 (rows of 3, 3, 2), Sort header at 9,
     * sort options at 10–12; each call builds new SortOption objects.
     */
    open fun buildItems(): List<Any> {
        val res = LinkedList<Any>()

        res.add(LocaleController.getString("Genre", R.string.Genre))

        res.add(SortOption(GENRE_ALL, LocaleController.getString("GenreAll", R.string.GenreAll)))
        res.add(SortOption(GENRE_PICTURE, LocaleController.getString("GenrePicture", R.string.GenrePicture)))
        res.add(SortOption(GENRE_VIDEO, LocaleController.getString("GenreVideo", R.string.GenreVideo)))
        res.add(SortOption(GENRE_EXCEL, LocaleController.getString("GenreXLSX", R.string.GenreXLSX)))
        res.add(SortOption(GENRE_PDF, LocaleController.getString("GenrePDF", R.string.GenrePDF)))
        res.add(SortOption(GENRE_TXT, LocaleController.getString("GenreTXT", R.string.GenreTXT)))
        res.add(SortOption(GENRE_PPT, LocaleController.getString("GenrePPT", R.string.GenrePPT)))
        res.add(SortOption(GENRE_OTHER, LocaleController.getString("GenreOther", R.string.GenreOther)))

        res.add(LocaleController.getString("Sort", R.string.Sort))
        res.add(SortOption(SORT_DOWNLOAD_TIME, LocaleController.getString("SortDownloadTime", R.string.SortDownloadTime)))
        res.add(SortOption(SORT_VIEW_TIME, LocaleController.getString("SortViewTime", R.string.SortViewTime)))
        res.add(SortOption(SORT_SIZE, LocaleController.getString("SortSize", R.string.SortSize)))

        return res
    }

    /**
     * Sort bit is tested first: for 139, 139 and 0x80 is 0x80, so sortType becomes 139. Tapping
     * the current value, or a type with neither bit, skips refresh().
     */
    open fun createSelectionListener(): SelectionListener {
        return object : SelectionListener {
            override fun onSelect(type: Int) {
                if (type and TYPE_SORT == TYPE_SORT) {
                    if (sortType != type) {
                        sortType = type
                        refresh()
                    }
                } else if (type and TYPE_GENRE == TYPE_GENRE) {
                    if (genreType != type) {
                        genreType = type
                        refresh()
                    }
                }
            }
        }
    }

    /**
     * Sets each option's isSelect to whether its type equals its group's staged value, so a group
     * has at most one selected cell, and notifies only the positions that flipped; headers are
     * skipped.
     */
    open fun refresh() {
        adapter.data?.listIterator()?.withIndex()?.forEach {
            val item = it.value
            if (item is SortOption) {
                if (item.type and TYPE_SORT == TYPE_SORT) {
                    val target = item.type == sortType
                    if (item.isSelect != target) {
                        item.isSelect = target
                        adapter.notifyItemChanged(it.index)
                    }
                } else if (item.type and TYPE_GENRE == TYPE_GENRE) {
                    val target = item.type == genreType
                    if (item.isSelect != target) {
                        item.isSelect = target
                        adapter.notifyItemChanged(it.index)
                    }
                }
            }
        }
    }

    /**
     * Header strings are drawn by TextHolder.
     */
    class StringHolderFactory(clazz: Class<*>) : ItemBinder(clazz) {
        override fun createHolder(parentView: ViewGroup, viewType: Int): BaseViewHolder {
            return TextHolder(parentView)
        }
    }

    class OptionHolderFactory(clazz: Class<*>) : ItemBinder(clazz) {
        override fun createHolder(parentView: ViewGroup, viewType: Int): BaseViewHolder {
            return SortOptionHolder(parentView)
        }
    }

    /**
     * Source of the starting values and sink for confirmed ones, all taken from the constants
     * above.
     */
    interface TypeCall {
        fun setSortType2(type: Int)
        fun getSortType2(): Int
        fun setGenreType2(type: Int)
        fun getGenreType2(): Int
    }

    /**
     * Given to the adapter as its DomainContext; onSelect takes an option's type constant.
     */
    interface SelectionListener:DomainContext {
        fun onSelect(type: Int)
    }
}
