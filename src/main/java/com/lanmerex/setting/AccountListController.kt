/*
 * Models an account settings list as sections of integer item ids: five fixed sections (ids 0 to
 * 4) and an optional banner section (id 9). A SectionAdapter holds the sections and forwards
 * change notices to an attached MultiTypeAdapter. Setters for the banner list, the accounts flag
 * and the account id push targeted updates through one shared ChangeDispatcher visitor. indexOf
 * and getItem map between encoded ids and flat list positions. The dispatcher falls back to its
 * default mode after every visit, so the mode must be set right before each visit.
 */
package com.lanmerex.setting

import androidx.recyclerview.widget.RecyclerView
import app.session.ItemListHolder
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.config.AppConfig
import org.telegram.messenger.MessagesController
import org.telegram.messenger.UserConfig
import section.Section
import section.SectionAdapter
import section.SectionAdapter.Visitor
import java.util.LinkedList

class AccountListController {

    companion object {

        const val ROOT_ID = 0x00
        /**
         * An id keeps the row index above bit 7 and the section id in the low 7 bits; INDEX_MASK
         * keeps the section part and INDEX_MASK_INV keeps the row part.
         */
        const val INDEX_MASK = 0x7f
        val INDEX_MASK_INV = INDEX_MASK.inv()

        const val SLOT_A = 0x01
        const val SLOT_B = 0x02
        const val SLOT_C = 0x03
        const val SLOT_D = 0x04

        const val SLOT_E = 0x09

        const val DEFAULT_ID = ROOT_ID
        const val TYPE_ONE = 0x01
        const val TYPE_TWO = 0x02
        const val TYPE_THREE = 0x03

        /**
         * Encoded ids of rows 1 and 2 of section SLOT_C: 0x80|3 = 0x83 and 0x100|3 = 0x103.
         */
        const val FLAG_NODE_1 = 0x80 or SLOT_C
        const val FLAG_NODE_2 = 0x100 or SLOT_C
        const val TYPE_FOUR = 0x04
        /**
         * Row 1 of section SLOT_D, id 0x84.
         */
        const val FLAG_NODE_3 = 0x80 or SLOT_D
        const val TYPE_BANNER = 0x09

        // Number of rows in the given section.
        fun typeOf(id: Int): Int {
            // Ids not listed give 0, so an ItemNode built for them has no rows; SLOT_C gives 3,
            // which yields ids 3, 0x83 and 0x103.
            return when (id) {
                ROOT_ID -> TYPE_ONE

                SLOT_A -> TYPE_ONE
                SLOT_B -> TYPE_ONE
                SLOT_C -> TYPE_THREE
                SLOT_D -> TYPE_TWO

                SLOT_E -> TYPE_ONE
                else -> 0
            }
        }

        fun mask(id: Int): Int {
            return id and INDEX_MASK
        }

        fun level(id: Int): Int {
            // Clearing the low 7 bits and shifting right by 7 gives the row, e.g. 0x103 gives 2.
            return (id and INDEX_MASK_INV) shr 7
        }
    }


    private val nodes = SectionAdapter()
    private val notifier = ChangeDispatcher()
    private val rootNode = ItemNode(SLOT_E)

    var bannerList: ItemListHolder? = null
        set(value) {
            if (field == value) {
                return
            }
            // Going from null to a list appends the banner section after sections 0 to 4, and a
            // replacement list only refreshes. Null after a list removes the section.
            val isNew = field === null
            field = value
            value?.let {
                if (isNew) {
                    nodes.addSection(rootNode)
                } else {
                    nodes.notifyChanged()
                }
            } ?: run {
                if (!isNew) {
                    nodes.removeItemById(rootNode.sectionId)
                }
            }
        }

    /**
     * Starts true only when more than one account is activated and the saved flag is set.
     */
    var accountsShown = UserConfig.getActivatedAccountsCount() > 1 &&
            MessagesController.getGlobalMainSettings().getBoolean("accountsShown", false)
        set(value) {
            if (field == value) {
                return
            }
            field = value
            // The position is an item id, not an index. Id 0 is row 0 of ROOT_ID, and id 1
            // (TYPE_ONE) is row 0 of SLOT_A. Each is sent as a one-row change with
            // MODE_ACCOUNT_SHOWN as payload.
            notifier.setMode(ChangeDispatcher.MODE_ACCOUNT_SHOWN)
            notifier.setPosition(DEFAULT_ID)
            nodes.visitItemById(ROOT_ID, notifier)

            // notifyNode resets the mode after each visit, so the mode must be set again here.
            notifier.setMode(ChangeDispatcher.MODE_ACCOUNT_SHOWN)
            notifier.setPosition(TYPE_ONE)
            nodes.visitItemById(SLOT_A, notifier)

            // Saved only after both notifications; apply writes asynchronously.
            MessagesController.getGlobalMainSettings().edit()
                .putBoolean("accountsShown", value)
                .apply()
        }

    var accountId: Long = 0
        set(value) {
            if (field == value) {
                return
            }
            field = value
            // Flag mode refreshes every row of the ROOT_ID section.
            notifier.setMode(ChangeDispatcher.MODE_FLAG_SET)
            nodes.visitItemById(ROOT_ID, notifier)
        }

    init {
        // Sections 0 to 4 are added in id order, which indexOf relies on when it sums the rows of
        // lower ids.
        for (i in ROOT_ID..SLOT_D) {
            nodes.addSection(ItemNode(i))
        }
    }

    fun loadBanners() {
        // Keeps only banners with an image and a non-empty target. A missing or empty result
        // becomes null, which removes the banner section.
        bannerList = AppConfig.instance.profileBanners2
            ?.let {
                it.filter { value ->
                    value.image != null && !value.target.isNullOrEmpty()
                }
            }
            ?.takeIf { it.isNotEmpty() }
            ?.let { ItemListHolder(it) }
    }

    fun containsId(id: Int): Boolean {
        // True only when id is the first item of its section (row 0). Other rows give false, and
        // so do ids whose section is absent.
        return (nodes.findItemById(id and INDEX_MASK) as ItemNode?)?.containsItem(id) ?: false
    }

    fun getItem(index: Int): Any? {
        // Out-of-range indices return null instead of throwing.
        if (index in 0..<nodes.size) {
            return nodes[index]
        }
        return null
    }

    fun indexOf(id: Int): Int {
        val itemId = id and INDEX_MASK

        // Counts the rows of every section with a smaller id, and absent ids add 0. For 0x83,
        // sections 0 to 2 give 3, plus in-section index 1, which gives 4. Banner id 9 gives 8 when
        // its section exists.
        var NO = 0
        for (some in ROOT_ID..<itemId) {
            NO += (nodes.findItemById(some) as ItemNode?)?.ownCount ?: 0
        }

        val node = (nodes.findItemById(itemId) as ItemNode?)?.indexOfItem(id)
        // -1 when the section is absent or the id is not one of its rows.
        if (node == null || node == -1) {
            return -1
        } else {
            return NO + node
        }
    }

    fun addObserver(adapter: MultiTypeAdapter) {
        nodes.attach(adapter)
    }

    fun clear() {
        // Only requests a full refresh; no section is removed.
        nodes.notifyChanged()
    }

    /**
     * Turns the current mode and id into RecyclerView change notices for one visited section. The
     * single instance keeps this state between setter calls.
     */
    class ChangeDispatcher : Visitor {

        companion object {
            const val MODE_FLAG_SET = 1
            const val MODE_ITEM_CHANGED = 2
            const val MODE_ACCOUNT_SHOWN = 3
        }


        private var mode = 0
        /**
         * Holds an item id that is matched against the node's rows, not an adapter index.
         */
        private var position = 0
        override fun visit(
            section: Section,
            observer: RecyclerView.AdapterDataObserver
        ): Boolean {
            return notifyNode(section as ItemNode, observer)
        }

        fun reset() {
            mode = MODE_FLAG_SET
        }


        fun notifyNode(node: ItemNode, observer: RecyclerView.AdapterDataObserver): Boolean {

            // The id-based modes notify nothing when the id is not in the node, and an unknown
            // mode notifies nothing.
            when (mode) {

                MODE_FLAG_SET -> {
                    observer.onItemRangeChanged(0, node.ownCount)
                }

                MODE_ITEM_CHANGED -> run {
                    val pos = node.indexOfItem(position)
                    if (pos < 0) {
                        return@run
                    } else {
                        observer.onItemRangeChanged(pos, 1)
                    }
                }

                MODE_ACCOUNT_SHOWN -> run {
                    val pos = node.indexOfItem(position)
                    if (pos < 0) {
                        return@run
                    } else {
                        observer.onItemRangeChanged(pos, 1, MODE_ACCOUNT_SHOWN)
                    }
                }
            }
            // Restoring MODE_FLAG_SET means a later visit without setMode refreshes the whole
            // section.
            reset()
            return true
        }

        fun setPosition(index: Int) {
            this.position = index
        }

        fun setMode(mode: Int) {
            this.mode = mode
        }
    }

    abstract class NodeBase : Section {
        constructor(sectionId: Int) : super(sectionId) {

        }

    }

    class ItemNode(id: Int) : NodeBase(id) {

        /**
         * Encoded ids in row order, filled only at construction.
         */
        private val items = LinkedList<Int>()

        init {
            val value = typeOf(id)
            // Item id: row index in the bits above 7, section id in the low 7 bits.
            for (i in 0..<value) {
                items.add((i shl 7) or id)
            }
        }

        override fun getOwnCount(): Int {
            return items.size
        }

        override fun getOwnItem(index: Int): Int {
            // Returns the encoded id, not a row model.
            return items[index]
        }

        fun containsItem(id: Int): Boolean {
            return items.firstOrNull() == id
        }

        fun indexOfItem(id: Int?): Int {
            // -1 when the id is absent or null.
            return items.indexOf(id)
        }

    }
}
