/*
 * The contacts tab's Labels page: the account's user labels (bundles) from /bundle/get, each with
 * the chats and users put in it (units). A label's row opens or closes it (MarkBundleHolder); a long
 * press on it offers the label manager (ManageBundleSheet). A unit's row opens its chat
 * (MarkUserHolder); a long press starts picking units, after which taps pick and unpick them; while
 * units are picked the home's bar shows the unit sheet (UnitActionBinder): Remove takes them out of
 * their labels, Edit opens the label picker for them (newPersonalBriveBexFragment). Like
 * ContactFragment it reaches the tab through ServerBus ("server_name"), and it loads again when the
 * labels change (NotificationCenter.userLabelUpdated, posted when the label manager saves).
 */
package com.lanmerex.contact.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.brivebex.BriveBexApi
import app.contacts.theme.UnitActionBinder
import app.bundle.ui.BundleItem
import app.bundle.ui.UnitEntity
import app.labels.ChatActions
import app.repository.BaseRepository
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.TmExApp.adapter.NotifyingList
import com.lanmerex.common.MainEntranceHelper
import com.lanmerex.contact.LanmerexContactsActivity
import com.lanmerex.contact.view.MarkBundleView
import com.lanmerex.label_manage.GetLabelDataRequest
import com.lanmerex.label_manage.GetLabelDataResponse
import com.lanmerex.label_manage.UnitRemoveRequest
import com.lanmerex.life.ServerBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import markview.MarkUserView
import org.telegram.messenger.FileLog
import org.telegram.messenger.MessagesController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.UserConfig
import org.telegram.messenger.regular.databinding.SheetUnitBinding
import java.lang.ref.WeakReference

class MarkFragment(bundle: Bundle? = null) : Fragment(), NotificationCenter.NotificationCenterDelegate {

    /** The contacts tab hosting this page; chats and sheets open from its fragment. */
    var host: WeakReference<LanmerexContactsActivity.ContactsServer>? = null

    val selection = Selection()

    private val bundles = ArrayList<BundleItem>()

    /** The rows shown: each label, then its units while it is open. */
    private val rows = ArrayList<Any>()

    private val adapter = RowsAdapter()

    private var account = UserConfig.selectedAccount

    /** The home's bar item while units are picked. */
    private val unitSheet = NotifyingList<Any>().apply {
        add(UnitActionBinder(object : UnitActionBinder.UnitActionCallback {
            override fun onUnitAction(binding: SheetUnitBinding) {
                binding.sheetButtonRemove.setOnClickListener { removePicked() }
                binding.sheetButtonEdit.setOnClickListener { editPicked() }
            }
        }))
    }

    init {
        arguments = bundle
    }

    /** The units being picked; a label's row picks or unpicks all of its units while picking is on. */
    inner class Selection {
        private val picked = LinkedHashSet<UnitEntity>()

        fun isActive(): Boolean = picked.isNotEmpty()

        fun isSelected(unit: UnitEntity): Boolean = unit in picked

        fun toggle(unit: UnitEntity) {
            if (!picked.remove(unit)) {
                picked.add(unit)
            }
            showUnitSheet()
        }

        fun units(): List<UnitEntity> = picked.toList()

        fun clear() {
            picked.clear()
            showUnitSheet()
        }

        /** Outside picking, opens or closes the label; while picking, picks its units (or unpicks them when all are picked). */
        fun select(item: BundleItem) {
            if (!isActive()) {
                item.expanded = !item.expanded
            } else if (item.units.all { it in picked }) {
                picked.removeAll(item.units.toSet())
            } else {
                picked.addAll(item.units)
            }
            showUnitSheet()
            refreshList()
        }
    }

    fun toggleSelection(unit: UnitEntity) {
        selection.toggle(unit)
    }

    /** Shows the unit sheet in the home's bar while units are picked, and takes it away after. */
    private fun showUnitSheet() {
        val tab = host?.get()?.fragment as? LanmerexContactsActivity ?: return
        tab.getPagerServer()?.showPagerItem(if (selection.isActive()) unitSheet else null, null)
    }

    private fun editPicked() {
        val units = selection.units().map { it.unit }.toMutableList()
        selection.clear()
        refreshList()
        host?.get()?.fragment?.presentFragment(MainEntranceHelper.newPersonalBriveBexFragment(units, ChatActions.USER))
    }

    private fun removePicked() {
        val ids = selection.units().map { it.unit.id }.toMutableList()
        selection.clear()
        viewLifecycleOwner.lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    val api = object : BaseRepository() {}.getCachedService(BriveBexApi::class.java)
                    api.removeUnits(UnitRemoveRequest(ChatActions.USER.value(), ids)).execute()
                } catch (e: Exception) {
                    FileLog.e(e)
                }
            }
            load()
        }
    }

    fun getMessagesController(): MessagesController = MessagesController.getInstance(account)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val quote = arguments?.getString("server_name")?.let {
            ServerBus.getInstance().find<ServerBus.Quote<LanmerexContactsActivity.ContactsServer>>(it)
        }
        quote?.quote()?.let {
            host = WeakReference(it)
            account = it.fragment.currentAccount
        }
        NotificationCenter.getInstance(account).addObserver(this, NotificationCenter.userLabelUpdated)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = RecyclerView(inflater.context)
        list.layoutManager = LinearLayoutManager(inflater.context)
        list.adapter = adapter
        return list
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        load()
    }

    /** Leaving the page (another tab of the strip) ends picking, so the home's bar gets its tabs back. */
    override fun onPause() {
        super.onPause()
        if (selection.isActive()) {
            selection.clear()
            refreshList()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        NotificationCenter.getInstance(account).removeObserver(this, NotificationCenter.userLabelUpdated)
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.userLabelUpdated && view != null) {
            load()
        }
    }

    /** Reads the labels with their units (the default label is made on first use) and shows them; labels open before stay open. */
    private fun load() {
        viewLifecycleOwner.lifecycleScope.launch {
            val data: GetLabelDataResponse? = withContext(Dispatchers.IO) {
                try {
                    val api = object : BaseRepository() {}.getCachedService(BriveBexApi::class.java)
                    api.getLabelData(GetLabelDataRequest(true, ChatActions.USER.value(), true)).execute().body()
                } catch (e: Exception) {
                    FileLog.e(e)
                    null
                }
            }
            if (data == null) {
                return@launch
            }
            val open = bundles.filter { it.expanded }.map { it.bundle.id }.toSet()
            val messages = getMessagesController()
            bundles.clear()
            data.bundleList.orEmpty().sortedBy { it.idx }.forEach { label ->
                val item = BundleItem(label)
                item.expanded = label.id in open
                data.unitList.orEmpty().filter { it.bundleId == label.id }.forEach { unit ->
                    val entity = UnitEntity(unit)
                    if (unit.id > 0) {
                        entity.user = messages.getUser(unit.id)
                    } else {
                        entity.chat = messages.getChat(-unit.id)
                    }
                    item.addUnit(entity)
                }
                bundles.add(item)
            }
            refreshList()
        }
    }

    /** Lays the rows out again from the labels (after opening, closing or picking). */
    fun refreshList() {
        rows.clear()
        for (item in bundles) {
            for (i in 0 until item.getLocalCount()) {
                rows.add(item.getLocalItem(i))
            }
        }
        adapter.notifyDataSetChanged()
    }

    private inner class RowsAdapter : RecyclerView.Adapter<BaseViewHolder>() {
        override fun getItemCount(): Int = rows.size

        override fun getItemViewType(position: Int): Int = if (rows[position] is BundleItem) 0 else 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
            if (viewType == 0) {
                MarkBundleHolder(MarkBundleView(parent.context), this@MarkFragment)
            } else {
                MarkUserHolder(MarkUserView(parent.context), this@MarkFragment)
            }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            holder.onBindData(rows[position])
        }
    }
}
