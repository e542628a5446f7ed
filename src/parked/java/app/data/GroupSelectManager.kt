/*
 * Keeps an ordered, observable list of group chats the user can pick from, merges it with the
 * saved picks and writes it back to local settings. initLoad runs in the background through
 * load(). It reads the saved "select_group" JSON and the chats stored in local dialogs, matches
 * the two, adds newly joined chats and sorts the result. It then publishes the state on
 * IssueManager's dispatcher. Calls made before loaded is true are queued in pendingParams and
 * replayed there. Later edits go through insertSelect, removeSelect or updateSelectState, and
 * rebuildMap recomputes checkedIds, re-sorts, notifies and persists, so selectedById, checkedIds
 * and selectList must be changed together.
 */
package app.data

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lanmerex.TmExApp.adapter.AdapterCallback
import com.lanmerex.TmExApp.adapter.NodeList
import com.lanmerex.TmExApp.adapter.ObservableList
import com.lanmerex.config.dao.UserDataDao
import com.lanmerex.config.data.UserDataSetting
import com.lanmerex.explore.bean.ChannelSelectWarp
import com.lanmerex.explore.bean.ChatSelect
import com.lanmerex.widget.LoadingListener

import java.util.Comparator
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedList
import java.util.Locale

import app.users.AbstractCachedLoader
import app.users.AdapterHelper

import app.config.UserLocalConfig

import app.dialogsync.IssueManager

import app.flow.FlowDialogManager

import app.json.JsonHelper

import kotlinx.coroutines.Job

import app.error.ConvertException

import kotlinx.coroutines.withContext

import org.telegram.messenger.ChatObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.MessagesStorage
import org.telegram.tgnet.TLRPC
import org.telegram.tgnet.TLRPC.Chat

class GroupSelectManager(
	private val messagesStorage: MessagesStorage,
	val messagesController: MessagesController
): AbstractCachedLoader() {
	
	/**
	 * Set by initLoad and cleared in its onEnd, so it is non-null only while a load is running.
	 */
	private var loadJob: Job? = null
	
	/**
	 * Written at the end of the background load and read by every public entry point to decide
	 * whether to queue the request or act on it.
	 */
	@Volatile
	private var loaded: Boolean = false
	
	val selectList = ObservableList<ChatSelect>()
	private val viewHolderProvider: AdapterHelper<ChatSelect> = AdapterHelper()
	
	/**
	 * Holds every listed entry keyed by chat id, whether or not it is selected; checkedIds holds
	 * only the ids whose entry has select set.
	 */
	private var selectedById: HashMap<Long, ChatSelect> = HashMap()
	private var checkedIds: HashSet<Long> = HashSet()
	
	private val userDataDao: UserDataDao = UserLocalConfig.getInstance().userLocalConfigDao()
	
	/**
	 * Requests that arrive before loading finishes; they are replayed once in initLoad and then
	 * cleared.
	 */
	private val pendingParams: LinkedList<PendingParam> = LinkedList()
	
	/**
	 * isUpdate true replays through selectChat or onChatsUpdated; false replays through an
	 * eligibility-checked insertSelect.
	 */
	data class PendingParam(val chat: Chat?, val chats: List<TLRPC.Chat>?, val isThisClient: Boolean, val isUpdate : Boolean = false)
	
	/**
	 * Pairs each chat with its dialog, whose id is the negated chat uid, newest dialog first;
	 * loadChats reads only column 1, the serialized chat.
	 */
	private val chatQuery = "SELECT m.uid, m.data, r.date FROM chats as m INNER JOIN dialogs as r ON r.did = -m.uid ORDER BY r.date DESC"
	
	private val listeners: NodeList<LoadingListener> = NodeList()
	
	/**
	 * 不参与选择操作的 ID
	 */
	private val excludedIds: HashSet<Long> = HashSet()
	@Synchronized
	fun addExcludedId(excludeId: Long) {
		excludedIds.add(excludeId)
	}
	fun isLoading() = loadJob != null
	fun getCheckedCount() = checkedIds.size
	/**
	 * Returns the live set, and initLoad swaps the reference, so a set held from before a load
	 * goes stale.
	 */
	fun getCheckedIdsSet() = checkedIds
	fun isLoadedOrEmpty() = loaded
	
	@Synchronized
	fun isExcluded(excludeId: Long): Boolean {
		return excludedIds.contains(excludeId)
	}
	
	
	/**
	 * Declared before the init block so it is already set when initLoad sorts.
	 */
	private val comparator = createComparator()
	
	
	init {
		selectList.setAdapter(viewHolderProvider)
		initLoad()
	}
	
	fun initLoad() {
		// The flag defaults to true and is cleared at once, so only a run that finds it missing or
		// true takes the reset branch below.
		val reInit = messagesController.mainSettings.getBoolean("re_init", true)
		
		if (reInit){
			messagesController.mainSettings.edit().putBoolean("re_init", false).apply()
		}
		
		loadJob = load(
			object : LoadingListener{
				override fun onEnd() {
					listeners.forEach {
						it.onEnd()
					}
					loadJob = null
				}
				
				override fun onStart() {
					listeners.forEach {
						it.onStart()
					}
				}
			},
			ErrorListener()
		) {
			val settingClient = JsonHelper.parseObject(userDataDao.getValue("select_group"), ChannelSelectWarp::class.java)
			
			var changedMap: HashMap<Long, ChatSelect> = HashMap()
			var changedSelected: HashSet<Long> = HashSet()
			var loadedList: MutableList<ChatSelect> = LinkedList()
			
			val chats = loadChats()
			
			val loadedMap = HashMap<Long, TLRPC.Chat>()
			for (chat in chats) {
				loadedMap[chat.id] = chat
			}
			
			var selectList: MutableList<ChatSelect> = mutableListOf()
			
			var needUpdate = false
			
			// Each saved entry whose chat was loaded keeps its select flag and times. One with no
			// id or no loaded chat is dropped and forces a save. Removing matches from loadedMap
			// leaves only unsaved chats for the next loop.
			if (settingClient != null && settingClient.list != null) {
				for (select in settingClient.list) {
					
					val selectId = select.id
					var newChat: TLRPC.Chat? = null
					if (selectId != null) {
						newChat = loadedMap.remove(selectId)
					}
					
					if (selectId != null && newChat != null) {
						select.tlObject = newChat
						selectList.add(select)
						changedMap[selectId] = select
						if (select.select) {
							changedSelected.add(selectId)
						}
					} else {
						needUpdate = true
					}
				}
			}
			
			// Example: saved [A selected, B], loaded {A, C} gives A kept and selected, B dropped,
			// and C added unselected if it is joined and not min.
			loadedMap.values.forEach { chat ->
				if (!ChatObject.isInChat(chat)) {
					return@forEach
				}
				if (!changedMap.containsKey(chat.id) && !chat.min) {
					// A time of -1 means no timestamp, which the comparator sorts after timed
					// entries.
					val select = ChatSelect(chat.id, chat, null,-1L, false)
					selectList.add(select)
					changedMap[chat.id] = select
					needUpdate = true
				}
			}
			
			selectList = selectList.sortedWith(comparator).toMutableList()
			selectList.forEach {
				loadedList.add(it )
			}
			withContext(IssueManager.getInstance().getDispatcher()) {
				selectedById = changedMap
				checkedIds = changedSelected
				this@GroupSelectManager.selectList.setData(loadedList)
				
				if (pendingParams.isNotEmpty()) {
					pendingParams.forEach {
						if (it.chat != null) {
							if(it.isUpdate){
								selectChat(it.chat)
							}else{
								if (ChatObject.isInChat(it.chat) && !it.chat.min && !selectedById.containsKey(it.chat.id) && !isExcluded(it.chat.id)) {
									insertSelect(it.chat, it.isThisClient, false)
								}
							}
						}
						if (it.chats != null) {
							if(it.isUpdate ){
								onChatsUpdated(it.chats)
							}else{
								it.chats.forEach { newChat ->
									insertSelect(newChat, it.isThisClient, false)
								}
							}
						}
					}
					pendingParams.clear()
					// Replayed changes are not tracked one by one, so the list is always saved
					// after a replay.
					needUpdate = true
				}
				
				// 重新初始化时若全部群组都处于选中状态，则清空选择
				if( reInit && checkedIds.size == selectedById.size && selectedById.isNotEmpty() ){
					this@GroupSelectManager.selectList.forEach {
						it.select = false
					}
					checkedIds.clear()
					
					// The order depends on select flags, so it has to be re-sorted after they are
					// cleared.
					this@GroupSelectManager.selectList.data.sortWith(comparator)
					this@GroupSelectManager.selectList.notifyDataChanged()
					
					needUpdate = true
				}
				
				if(needUpdate){
					persistSelectGroup()
				}
				// Set only after the replay and the save, so calls made until then still queue.
				loaded = true
			}
		}
	}
	
	private fun loadChats(): ArrayList<TLRPC.Chat> {
		val arrayList = mutableListOf<TLRPC.Chat>()
		val query = messagesStorage.database.queryFinalized(String.format(Locale.US, chatQuery))
		var firstShown = true
		
		// A row that fails to deserialize is skipped; only the first failure is reported.
		while (query.next()) {
			try {
				val data = query.byteBufferValue(1)
				if (data != null) {
					val chat = TLRPC.Chat.TLdeserialize(data, data.readInt32(false), false, true)
					data.reuse()
					arrayList.add(chat)
				}
			} catch (e: Exception) {
				messagesStorage.checkSQLException(e)
				if (firstShown) {
					firstShown = false
					FirebaseCrashlytics.getInstance().recordException(ConvertException("groupselectall-$e", e))
				}
			}
		}
		query.dispose()
		
		return ArrayList(arrayList)
	}
	
	/**
	 * Finds the first index where the new entry sorts at or before an existing one, defaulting to
	 * the end. isThis stamps the current time so the entry sorts ahead of untimed ones. Every
	 * caller passes false for inserts, so new entries start unselected.
	 */
	private fun insertSelect(chat: Chat, isThis: Boolean = false, breakCheck: Boolean = true, inserts: Boolean = false) {
		var idx = selectList.size
		val select = if (isThis) {
			ChatSelect(chat.id, chat, time = System.currentTimeMillis(), select = inserts)
		}else{
			ChatSelect(chat.id, chat, select = false)
		}
		
		for (i in 0 until selectList.size) {
			if (comparator.compare(select, selectList[i]) <= 0) {
				idx = i
				break
			}
		}
		
		selectedById[chat.id] = select
		selectList.add(idx,select)
		if(breakCheck) {
			rebuildMap()
		}
	}
	
	private fun canSelect(chat: Chat) = loaded && !isExcluded(chat.id)
	
	/**
	 * With rebuild false the caller must re-sort and save itself; onChatsUpdated saves once after
	 * its loop.
	 */
	private fun removeSelect(chat: Chat, rebuild: Boolean = true) {
		selectedById.remove(chat.id)
		selectList.removeIf {
			it.id == chat.id
		}
		checkedIds.remove(chat.id)
		if (rebuild) {
			rebuildMap()
		}
	}
	
	
	/**
	 * A fresh userSelectTime makes the comparator put the latest pick first among selected
	 * entries.
	 */
	private fun updateSelectState(id : Long , select: Boolean) {
		for (item in selectList) {
			if (item.id == id) {
				item.select = select
				
				if(select){
					item.userSelectTime = System.currentTimeMillis()
				}
				break
			}
		}
		rebuildMap()
	}
	
	private fun persistSelectGroup() {
		// Copies the list before the background write so later edits do not change what is saved.
		val transferSelectList = ChannelSelectWarp(ArrayList(selectList.data))
		load(null, null) {
			userDataDao.insertUserSetting(UserDataSetting("select_group", JsonHelper.toJsonObject(transferSelectList).toString()))
			FlowDialogManager.loadSelectedChannels()
		}
		
	}
	
	fun isEligible(chat: Chat) = loaded && ChatObject.isInChat(chat) && !chat.min && !selectedById.containsKey(chat.id) && !isExcluded(chat.id)
	/**
	 * Excluded chats are skipped. A listed chat the user has left is removed. An unlisted joined
	 * chat that is not min is inserted, and each insert also rebuilds and saves.
	 */
	fun onChatsUpdated(chats: List<Chat>) {
		if (!loaded) {
			pendingParams.add(PendingParam(null, chats, false,true))
			return
		}
		
		var needPush = false
		chats.forEach {
			if (!canSelect(it)) {
				return@forEach
			}
			if (selectedById.containsKey(it.id)) {
				if (!ChatObject.isInChat(it)) {
					removeSelect(it, false)
					needPush = true
				}
			} else {
				if (ChatObject.isInChat(it) && !it.min) {
					needPush = true
					insertSelect(it, false, true, false)
				}
			}
		}
		
		if (needPush) {
			persistSelectGroup()
		}
	}
	
	/**
	 * Unlike onChatsUpdated, the insert branch here does not check chat.min.
	 */
	fun selectChat(chat: Chat, isThis: Boolean = false, breakCheck: Boolean = false) {
		if (!loaded) {
			pendingParams.add(PendingParam(chat, null, isThis,true))
			return
		}
		
		if (!canSelect(chat)) {
			return
		}
		if (selectedById.containsKey(chat.id)) {
			if (!ChatObject.isInChat(chat)) {
				removeSelect(chat)
			}
		} else {
			if (ChatObject.isInChat(chat)) {
				insertSelect(chat , isThis , breakCheck ,false)
			}
		}
	}
	
	/**
	 * True when selectChat would change the list: the chat is listed but left, or it is joined,
	 * not min and unlisted.
	 */
	fun needsToggle(chat: Chat): Boolean {
		return loaded && !isExcluded(chat.id) && ((!ChatObject.isInChat(chat) && selectedById.containsKey(chat.id)) || (ChatObject.isInChat(chat) && !chat.min && !selectedById.containsKey(chat.id)))
	}
	
	fun selectAllNone() {
		val result: MutableList<ChatSelect> = ArrayList()
		val origin: MutableList<Boolean> = LinkedList()
		val changed: MutableMap<ChatSelect, Boolean> = HashMap()
		selectList.forEach {
			// Builds a field-for-field copy of each entry, so setData gets new objects with the
			// same select flags.
			val select = ChatSelect(it.id, it.tlObject, it.image  ,it.time ,it.select , it.userSelectTime)
			
			result.add(select)
			
			changed[select] = select.select
			
			origin.add(select.select)
			
		}
		selectList.setData(result)
	}
	
	/**
	 * The map is built from the list itself, so applyChangedMap copies each entry onto itself and
	 * in effect only recomputes checkedIds, re-sorts, notifies and saves.
	 */
	fun rebuildMap() {
		val temp: HashMap<Long, ChatSelect> = HashMap()
		selectList.forEach {
			val selectId = it.id
			
			if(selectId != null){
				temp[selectId] = it
			}
		}
		applyChangedMap(temp)
	}
	
	fun applyChangedMap(changedMap: HashMap<Long, ChatSelect>) {
		checkedIds.clear()
		
		selectList.forEach { chat ->
			val newChat = changedMap[chat.id]
			
			if (chat.id != null && newChat != null) {
				chat.select = newChat.select
				chat.userSelectTime = newChat.userSelectTime
				
				if(chat.select ){
					checkedIds.add(chat.id!!)
				}
			}
		}
		selectList.data.sortWith(comparator)
		selectList.notifyDataChanged()
		persistSelectGroup()
	}
	
	/**
	 * A listener is accepted only while a load is running. It gets onStart at once because the
	 * load has already started, and it is then told onEnd.
	 */
	fun addListener(processListener: LoadingListener) {
		if(listeners.contains(processListener)){
			return
		}
		
		if(!isLoading()) {
			return
		}
		
		processListener.onStart()
		
		listeners.add(processListener)
	}
	fun removeListener(processListener: LoadingListener) {
		listeners.remove(processListener)
	}
	/**
	 * A listed but unchecked chat becomes checked and gets a new userSelectTime. An unlisted chat
	 * goes through selectChat with isThis and a rebuild, which inserts it timestamped but
	 * unselected.
	 */
	fun markSelected(chat: Chat) {
		val id = chat.id
		val existing = selectedById[id]
		if (existing != null) {
			if (!checkedIds.contains(id)) {
				existing.select = true
				checkedIds.add(id)
				updateSelectState(id,true)
			}
		} else {
			if (needsToggle(chat)) {
				selectChat(chat, true, true)
			}
		}
	}
	/**
	 * Does nothing unless the chat is both listed and checked.
	 */
	fun markUnselected(chat: Chat) {
		val id = chat.id
		val existing = selectedById[id]
		if (existing != null && checkedIds.contains(id)) {
			existing.select = false
			checkedIds.remove(id)
			updateSelectState(id,false)
		}
	}
	fun selectChatIfEligible(chat: Chat, isThis: Boolean, breakCheck: Boolean) {
		if (!loaded) {
			// isUpdate stays false, so the replay checks eligibility and inserts without a
			// rebuild.
			pendingParams.add(PendingParam(chat, null, isThis))
			return
		}
		if (isEligible(chat)) {
			insertSelect(chat, isThis, breakCheck , false)
		}
		
	}
	@Synchronized
	fun removeExcludedId(lastChatId: Long) {
		excludedIds.remove(lastChatId)
	}
	
	class ErrorListener : com.lanmerex.widget.ErrorListener {
		override fun onError(error: Throwable) {
			FirebaseCrashlytics.getInstance().recordException(ConvertException("groupselect-$error", error))
		}
		
	}
	
	companion object {
		/**
		 * Selected entries come first, ordered by newest userSelectTime, with -1 last. Ties and
		 * unselected entries are ordered by newest time, with -1 last, then by title in descending
		 * order, with "#" for a missing chat. Example: selected X(200) and Y(100), then unselected
		 * Z gives X, Y, Z.
		 */
		fun createComparator(): Comparator<ChatSelect> {
			return Comparator { lhs: ChatSelect, rhs: ChatSelect ->
				val nameLhs = lhs.tlObject?.title ?: "#"
				val nameRhs = rhs.tlObject?.title ?: "#"
				
				if (lhs.select && !rhs.select) {
					return@Comparator -1
				} else if (!lhs.select && rhs.select) {
					return@Comparator 1
				} else if (lhs.select) {
					if (lhs.userSelectTime != -1L && rhs.userSelectTime != -1L) {
						return@Comparator rhs.userSelectTime.compareTo(lhs.userSelectTime)
					} else if (lhs.userSelectTime == -1L && rhs.userSelectTime != -1L) {
						return@Comparator 1
					} else if (lhs.userSelectTime != -1L && rhs.userSelectTime == -1L) {
						return@Comparator -1
					} else {
						return@Comparator if (lhs.time != -1L && rhs.time != -1L) rhs.time.compareTo(lhs.time) else if (lhs.time == -1L && rhs.time != -1L) 1 else if (lhs.time != -1L && rhs.time == -1L) -1 else nameRhs.compareTo(nameLhs)
					}
				} else {
					return@Comparator if (lhs.time != -1L && rhs.time != -1L) rhs.time.compareTo(lhs.time) else if (lhs.time == -1L && rhs.time != -1L) 1 else if (lhs.time != -1L && rhs.time == -1L) -1 else nameRhs.compareTo(nameLhs)
				}
			}
		}
	}
	
	override fun getSelectListVoid(): Void? {
		return null
	}
	
	/**
	 * The helper is attached to selectList in init, so the result reflects the list's changes.
	 */
	fun getResult(context: AdapterCallback): AdapterHelper.AdapterResult<ChatSelect>{
		return viewHolderProvider.createResult(context)
	}
	
}
