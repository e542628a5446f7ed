/*
 * Keeps an ordered set of list sections, each a fixed list of int item ids, inside a
 * SectionAdapter, and reports row changes through it to the adapter given to addObserver. Sections
 * keyed 0 to 4 exist from construction, while the section keyed 9 is added or removed as the
 * banner list turns non-null or null. Each item id packs its section key in the low 7 bits and its
 * position above them, so containsId and indexOfId find the section by masking. Changes to
 * accountsShown and itemId go through one reusable PendingChange visitor, whose mode and index
 * must be set before each visitAt call.
 */
package com.lanmerex.setting

import androidx.recyclerview.widget.RecyclerView
import app.section.Section
import app.section.SectionAdapter
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.config.AppConfig
import com.lanmerex.config.data.Banner
import banner.BannerList
import util.CollectionUtils
import org.telegram.messenger.MessagesController
import org.telegram.messenger.UserConfig
import java.util.LinkedList

class ItemTreeModel {
    private val nodes: SectionAdapter = SectionAdapter()
    private val pendingChange = PendingChange()

    var banners: BannerList? = null
        private set

    /**
     * Banner section with key 9 and the single id 9. It stays out of nodes while banners is null,
     * and the same instance is reused so its key can be removed later.
     */
    private val rootNode: IdListNode = IdListNode(TYPE_NINE)

    /**
     * True only when more than one account is activated and the stored accountsShown flag is set;
     * setAccountsShown writes that flag back.
     */
    var accountsShown: Boolean =
        UserConfig.getActivatedAccountsCount() > 1 && MessagesController.getGlobalMainSettings()
            .getBoolean("accountsShown", false)
        private set

    var itemId: Long = 0
        private set

    init {
        // Creates sections keyed 0, 1, 2, 3 and 4, which hold 1, 1, 1, 3 and 2 ids according to
        // typeOf.
        for (i in ROOT_INDEX..TYPE_FOUR) {
            nodes.add(IdListNode(i))
        }
    }

    fun loadBanners() {
        val value = AppConfig.DEFAULT.getInstance()

        val validList = ArrayList<Banner>()
        // Skips banners with no image or a null or empty target. An empty result passes null to
        // setBanners, which drops the banner section.
        value.profileBanners2?.forEach { banner ->
            if (banner.image == null || banner.target.isNullOrEmpty()) {
                return@forEach
            }
            validList.add(banner)
        }

        val data = if (validList.isEmpty()) null else BannerList(validList)
        setBanners(data)
    }

    fun containsId(id: Int): Boolean {
        // Masks the id down to its section key; if no section has that key, the result is false.
        val node = nodes.findSection(SLOT_MASK and id) as IdListNode? ?: return false
        return node.containsValue(id)
    }

    fun getNode(index: Int): Any? {
        // Returns null for an index outside 0 until size instead of throwing.
        return if (index < 0 || index >= nodes.size()) null else nodes[index]
    }

    fun indexOfId(id: Int): Int {
        val slot = SLOT_MASK and id

        // Items of all sections before this one come first.
        var index = 0
        // For id 131 (slot 3), sections 0, 1 and 2 add one item each, giving 3; if 131 is second
        // in section 3, the result is 4. For slot 9, keys 5 to 8 have no section and add nothing.
        for (i in ROOT_INDEX until slot) {
            val node = nodes.findSection(i) as IdListNode?
            if (node != null)
                index += node.localCount()
        }

        val node = nodes.findSection(slot) as IdListNode? ?: return -1
        val localIndex = node.indexOf(id)

        // Gives -1 when the section exists but lacks the id.
        return if (localIndex == -1) -1 else index + localIndex
    }

    /**
     * Callers set mode and index, then pass this to visitAt. Mode 1 refreshes the whole section,
     * mode 2 one item, and mode 3 one item with payload 3.
     */
    private class PendingChange : SectionAdapter.SectionVisitor {
        override fun visit(section: Section, observer: RecyclerView.AdapterDataObserver): Boolean {
            return notifyChanged(section as IdListNode, observer)
        }

        private var index: Int = 0

        private var mode: Int = 0

        private fun reset() {
            mode = 1
        }


        fun notifyChanged(node: IdListNode, observer: RecyclerView.AdapterDataObserver): Boolean {
            when (mode) {
                1 -> observer.onItemRangeChanged(0, node.localCount())
                2 -> {
                    // The index on the right is the field holding the item id to find, since the
                    // new local is not yet in scope. An id that is not in the section sends no
                    // notification.
                    val index = node.indexOf(index)
                    if (index >= 0) {
                        observer.onItemRangeChanged(index, 1)
                    }
                }

                3 -> {
                    val index = node.indexOf(index)
                    if (index >= 0) {
                        observer.onItemRangeChanged(index, 1, 3)
                    }
                }
            }
            // Mode falls back to 1 after every visit, so a caller wanting a single-item change
            // must set the mode again before each visit. The initial mode 0 sends nothing.
            reset()
            return true
        }

        fun index(newIndex: Int) {
            index = newIndex
        }

        fun mode(newMode: Int) {
            mode = newMode
        }

    }

    fun setBanners(bannerList: BannerList?) {
        // Compared with equals, so an equal list sends no notification.
        if (banners == bannerList) {
            return
        }

        // Three cases: null to a list adds the banner section, a list to null removes it, and one
        // list to another refreshes the adapter.
        val isNull = banners == null
        banners = bannerList
        if (banners == null) {
            if (!isNull) {
                nodes.removeSection(rootNode.key)
            }
            return
        }

        if (isNull) {
            nodes.add(rootNode)
        } else {
            nodes.notifyChanged()
        }
    }

    fun addObserver(observer: MultiTypeAdapter) {
        nodes.setAdapter(observer)
    }

    fun setAccountsShown(newAccountsShown: Boolean) {
        if (accountsShown == newAccountsShown) {
            return
        }

        accountsShown = newAccountsShown


        // Marks item id 0 in section 0 and item id 1 in section 1 as changed with payload 3. The
        // mode is set before each visit because notifyChanged resets it to 1.
        pendingChange.mode(3)
        pendingChange.index(DEFAULT_INDEX)
        nodes.visitAt(ROOT_INDEX, pendingChange)

        pendingChange.mode(3)
        pendingChange.index(BASE_ONE)
        nodes.visitAt(TYPE_ONE, pendingChange)


        // Saved with apply, so the write is asynchronous; the initializer of accountsShown reads
        // this key.
        MessagesController.getGlobalMainSettings().edit()
            .putBoolean("accountsShown", newAccountsShown).apply()
    }

    fun clearNodes() {
        // Removes no section; it only sends a refresh through the section adapter.
        nodes.notifyChanged()
    }

    fun setItemId(newItemId: Long) {
        if (itemId == newItemId) {
            return
        }

        itemId = newItemId
        // Mode 1 refreshes every item of section 0.
        pendingChange.mode(1)
        nodes.visitAt(ROOT_INDEX, pendingChange)
    }


    /**
     * Public read-only view of the companion constants, plus helpers that split an item id into
     * its section key and position.
     */
    class ItemTypes {

        val typeOne: Int
            get() {
                return TYPE_ONE
            }

        val typeNine: Int
            get() {
                return TYPE_NINE
            }

        val typeThree: Int
            get() {
                return TYPE_THREE
            }

        val typeFour: Int
            get() {
                return TYPE_FOUR
            }

        val rootIndex: Int
            get() {
                return ROOT_INDEX
            }

        val typeTwo: Int
            get() {
                return TYPE_TWO
            }

        val baseTypeNine: Int
            get() {
                return BASE_NINE
            }

        val flaggedTypeThree: Int
            get() {
                return FLAG_THREE
            }

        val baseTypeThree: Int
            get() {
                return BASE_THREE
            }

        val flaggedTypeFour: Int
            get() {
                return FLAG_FOUR
            }

        val flaggedTypeOne: Int
            get() {
                return FLAG_ONE
            }

        val flaggedQuad: Int
            get() {
                return FLAG_QUAD
            }

        val baseTypeTwo: Int
            get() {
                return BASE_TWO
            }

        val baseTypeOne: Int
            get() {
                return BASE_ONE
            }

        val defaultIndex: Int
            get() {
                return DEFAULT_INDEX
            }

        val slotMask: Int
            get() {
                return SLOT_MASK
            }

        val slotClearMask: Int
            get() {
                return SLOT_CLEAR_MASK
            }

        // Number of items in the section with the given key.
        fun typeOf(id: Int): Int {
            return when (id) {
                typeNine -> 1

                typeFour -> 2

                rootIndex -> 1

                typeTwo -> 1

                typeThree -> 3

                typeOne -> 1

                else -> 0
            }
        }

        fun maskSlot(id: Int): Int {
            // Gives the section key; for example, 259 gives 3.
            return id and slotMask
        }

        fun slotOf(id: Int): Int {
            // Gives the position within the section. The infix and and shr read left to right, so
            // 259 becomes 256 shr 7, which is 2.
            return (id and slotClearMask shr 7)
        }
    }

    abstract class IndexedNode(key: Int) : Section(key)

    /**
     * Fixed list of item ids for one section, filled once at construction; lookups go through
     * CollectionUtils.
     */
    private class IdListNode(id: Int) : IndexedNode(id) {
        override fun localCount(): Int {
            return values.size
		}

        private val values =
            LinkedList<Int>()

        init {
            val count = TYPES.typeOf(id)

            // Each item id keeps the section key in the low 7 bits and its position above them.
            for (i in 0 until count) {
                values.add(i shl 7 or id)
            }
        }

        override fun getLocalItem(index: Int): Int {
            return values[index]
        }

        fun indexOf(integer: Int): Int {
            return CollectionUtils.indexOf(values, integer)
        }

        fun containsValue(value: Int): Boolean {
            return CollectionUtils.elementOrNull(values)?.equals(value) == true
        }

    }

    companion object {
        /**
         * The low 7 bits hold the section key, so keys fit in 0 to 127; SLOT_CLEAR_MASK keeps only
         * the position bits.
         */
        private val SLOT_MASK = 127
        private val SLOT_CLEAR_MASK = 127.inv()

        private val TYPE_ONE = 1
        private val TYPE_TWO = 2
        private val TYPE_THREE = 3
        private val TYPE_FOUR = 4
        private val TYPE_NINE = 9

        private val BASE_ONE = 1
        private val BASE_TWO = 2
        private val BASE_THREE = 3
        private val BASE_NINE = 9

        /**
         * FLAG_ONE is 131 (position 1 of section 3), FLAG_THREE is 259 (position 2 of section 3),
         * FLAG_QUAD is 132 (position 1 of section 4), and FLAG_FOUR is id 4 (position 0 of section
         * 4).
         */
        private val FLAG_ONE = (1 shl 7 or 3)
        private val FLAG_THREE = (2 shl 7 or 3)
        private val FLAG_FOUR = 4
        private val FLAG_QUAD = (1 shl 7 or 4)

        private val ROOT_INDEX = 0
        /**
         * Item id 0 is the only item of section 0; setAccountsShown uses it to mark that row
         * changed.
         */
        private val DEFAULT_INDEX = ROOT_INDEX

        val TYPES: ItemTypes = ItemTypes()
    }

}
