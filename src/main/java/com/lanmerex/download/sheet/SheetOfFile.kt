/*
 * Builds a panel of filter choices for downloaded files: a three-column grid of group titles
 * (String) and Option cells, plus reset and confirm buttons. Taps on cells reach
 * IHolderServer.clickType, which updates the working sortType or genreType, and checkSelect then
 * syncs each Option.isSelect and refreshes the cells that changed. Reset restores the defaults
 * only inside the panel; only confirm reports the values to TypeCall and runs closeRun. Subclasses
 * swap the groups by overriding buildOption, createHolderServer, checkSelect, onReset and
 * onConfirm, which the base constructor already invokes.
 */
package com.lanmerex.download.sheet

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanmerex.TmExApp.adapter.DomainContext
import com.lanmerex.TmExApp.adapter.SuperAdapter
import com.lanmerex.common.AutoSizeEtx
import java.util.LinkedList
import org.telegram.group.R
import org.telegram.messenger.LocaleController
import org.telegram.messenger.regular.databinding.SheetDownloadFileBinding

/**
 * typeCall supplies the starting sort and genre at construction and receives them again only when
 * the user confirms.
 */
open class SheetOfFile(
    context: Context,
    val typeCall: SheetOfFile.TypeCall,
) : LinearLayout(context) {

    // Option types carry their group as a flag bit: genre (0x40), sort (0x80) or view (0x100)
    companion object {

        /**
         * On its own, 0x40 passes the genre mask test, so it doubles as the type of the all-genres
         * option and as the reset default.
         */
        protected const val KIND_TYPE = 0x40

        const val KIND_PICTURE = 0x40 or 0x01
        const val KIND_VIDEO = 0x40 or 0x02
        const val KIND_XLS = 0x40 or 0x03
        const val KIND_DOC = 0x40 or 0x04
        const val KIND_TXT = 0x40 or 0x05
        const val KIND_PPTX = 0x40 or 0x06
        const val KIND_OTHER = 0x40 or 0x07

        /**
         * Only SheetOfMedia builds options in this group.
         */
        protected const val VIEW_TYPE = 0x100

        const val VIEW_LIST = 0x100 or 0x15
        const val VIEW_PALACE = 0x100 or 0x16

        /**
         * Sort values are 0x8A to 0x8C; no genre or view value has bit 0x80 set, so masking with
         * this picks out the sort group.
         */
        protected const val SORT_TYPE = 0x80

        const val SORT_DOWNLOAD = 0x80 or 0x0A
        const val SORT_VIEW = 0x80 or 0x0B
        const val SORT_SIZE = 0x80 or 0x0C

    }

    /**
     * Handed to SuperAdapter as its domain context; OptionHolder calls clickType with the tapped
     * option's type.
     */
    interface IHolderServer : DomainContext {
        fun clickType(type: Int)
    }

    interface TypeCall {

        val useGenreType: Int

        val useSortType: Int

        fun changeSortType(sortType: Int)

        fun changeGenreType(genreType: Int)
    }

    /**
     * Run after onConfirm reports the choices; when null, confirming updates TypeCall but nothing
     * is closed.
     */
    var closeRun: Runnable? = null

    /**
     * Working copy: taps and reset change it, but TypeCall hears of it only in onConfirm.
     */
    protected var sortType: Int = typeCall.useSortType

    protected var genreType: Int = typeCall.useGenreType

    protected val binding: SheetDownloadFileBinding

    /**
     * Built during property initialization, so createHolderServer runs before the init block and
     * before any subclass field is set; the returned object reads the fields only when a cell is
     * tapped.
     */
    protected val adapter = SuperAdapter(createHolderServer()).apply {
        registerHolderFactory(TitleHolderFactor(String::class.java))
            .registerHolderFactory(OptionHolderFactor(Option::class.java))
    }

    init {
        orientation = VERTICAL
        setPadding(AutoSizeEtx.dp(16f), 0, AutoSizeEtx.dp(16f), AutoSizeEtx.dp(16f))
        // Inflates the layout into this LinearLayout, which supplies the options list, reset and
        // confirm views used below.
        binding = SheetDownloadFileBinding.inflate(LayoutInflater.from(context), this)

        val resetIcon = ContextCompat.getDrawable(context, R.drawable.ic_download_reset)
        if (resetIcon != null) {
            // setCompoundDrawables draws nothing without bounds, so the icon is sized to 18dp
            // before being placed on the left of the reset label.
            resetIcon.setBounds(0, 0, AutoSizeEtx.dp(18f), AutoSizeEtx.dp(18f))
            binding.downloadSheetReset.setCompoundDrawables(resetIcon, null, null, null)
        }

        binding.downloadSheetOptions.also { view ->
            view.adapter = adapter
            view.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
            val manager = GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false).also {
                // Titles fill a whole row of three spans, so each group starts on a new row;
                // Option cells take one span.
                it.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        val data = adapter.getData(position)
                        return if (data is String) {
                            3
                        } else {
                            1
                        }
                    }

                }
            }
            view.layoutManager = manager
            // Adds spacing only between Option cells: 8dp to the right of cells not in the last
            // column and 8dp below cells not in the final row.
            view.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {

                    val params = view.layoutParams

                    if (params !is GridLayoutManager.LayoutParams) {
                        outRect.set(0, 0, 0, 0)
                        return
                    }

                    if (params.spanSize == 3) {
                        outRect.set(0, 0, 0, 0)
                        return
                    }

                    val hs = if (params.spanIndex == 2) {
                        0
                    } else {
                        AutoSizeEtx.dp(8f)
                    }
                    // Adds the columns left in this row to the position to get the row's last
                    // slot, and gives a bottom gap only if that slot comes before the last item.
                    // With 13 items, position 7 at span 0 gives 9 < 12, so it gets a gap; position
                    // 10 at span 0 gives 12, so it gets none.
                    val vs =
                        if (params.viewAdapterPosition + (manager.spanCount - params.spanIndex - 1) < (adapter.itemCount - 1)) {
                            AutoSizeEtx.dp(8f)
                        } else {
                            0
                        }

                    outRect.set(0, 0, hs, vs)
                }
            })
        }

        binding.downloadSheetResetContainer.setOnClickListener {
            onReset()
        }

        binding.downloadSheetConfirm.setOnClickListener {
            onConfirm()
        }

        // Fills the grid and marks the starting choices; subclasses call it again from their own
        // init blocks.
        initData()
    }

    /**
     * Restores sort by download time and all genres in the grid only; TypeCall is not told until
     * confirm.
     */
    protected open fun onReset() {
        sortType = SORT_DOWNLOAD
        genreType = KIND_TYPE
        checkSelect()
    }

    /**
     * Reports sort before genre, then closes; both are sent even if unchanged.
     */
    protected open fun onConfirm() {
        typeCall.changeSortType(sortType)
        typeCall.changeGenreType(genreType)
        closeRun?.run()
    }

    protected open fun initData() {
        adapter.setData(buildOption())
        checkSelect()
    }

    /**
     * List order is grid order: each String title precedes its group, and the span lookup and
     * spacing rely on titles filling whole rows.
     */
    protected open fun buildOption(): List<Any> {
        return LinkedList<Any>().apply {
            add(LocaleController.getString("Genre", R.string.Genre))
            add(
                Option(
                    KIND_TYPE,
                    LocaleController.getString("GenreAll", R.string.GenreAll)
                )
            )
            add(
                Option(
                    KIND_PICTURE,
                    LocaleController.getString("GenrePicture", R.string.GenrePicture)
                )
            )
            add(
                Option(
                    KIND_VIDEO,
                    LocaleController.getString("GenreVideo", R.string.GenreVideo)
                )
            )
            add(
                Option(
                    KIND_XLS,
                    LocaleController.getString("GenreXLSX", R.string.GenreXLSX)
                )
            )
            add(
                Option(
                    KIND_DOC,
                    LocaleController.getString("GenrePDF", R.string.GenrePDF)
                )
            )
            add(
                Option(
                    KIND_TXT,
                    LocaleController.getString("GenreTXT", R.string.GenreTXT)
                )
            )
            add(
                Option(
                    KIND_PPTX,
                    LocaleController.getString("GenrePPT", R.string.GenrePPT)
                )
            )
            add(
                Option(
                    KIND_OTHER,
                    LocaleController.getString("GenreOther", R.string.GenreOther)
                )
            )
            add(LocaleController.getString("Sort", R.string.Sort))
            add(
                Option(
                    SORT_DOWNLOAD,
                    LocaleController.getString("SortDownloadTime", R.string.SortDownloadTime)
                )
            )
            add(
                Option(
                    SORT_VIEW,
                    LocaleController.getString("SortViewTime", R.string.SortViewTime)
                )
            )
            add(Option(SORT_SIZE, LocaleController.getString("SortSize", R.string.SortSize)))
        }
    }

    /**
     * Sort is tested first; a type matching no group mask is ignored, and tapping the selected
     * option returns early without refreshing.
     */
    protected open fun createHolderServer(): IHolderServer {
        return object : IHolderServer {
            override fun clickType(type: Int) {
                when {
                    (type and SORT_TYPE) == SORT_TYPE -> {
                        if (sortType == type) {
                            return
                        }
                        sortType = type
                        checkSelect()
                    }

                    (type and KIND_TYPE) == KIND_TYPE -> {
                        if (genreType == type) {
                            return
                        }
                        genreType = type
                        checkSelect()
                    }
                }
            }

        }
    }

    /**
     * Sets isSelect to true only for the option whose type equals the current value of its group,
     * and notifies just the cells whose flag changed, by their index in the data list. Titles are
     * skipped.
     */
    protected open fun checkSelect() {
        adapter.getData()?.listIterator()?.iterator()?.withIndex()?.forEach { (index, pair) ->
            if (pair !is Option) {
                return@forEach
            }

            when {
                (pair.type and SORT_TYPE) == SORT_TYPE -> {
                    val check = pair.type == sortType
                    if (pair.isSelect != check) {
                        pair.isSelect = check
                        adapter.notifyItemChanged(index)
                    }
                }

                (pair.type and KIND_TYPE) == KIND_TYPE -> {
                    val check = pair.type == genreType
                    if (pair.isSelect != check) {
                        pair.isSelect = check
                        adapter.notifyItemChanged(index)
                    }
                }
            }
        }
    }

}
