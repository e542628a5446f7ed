/*
 * Shows a bottom sheet that adds the files in selectFileList to one or more playlist folders. The
 * list has a create-playlist row above the playlists from MusicManager's adapter. Each row reports
 * taps through bottomSheetServer to CheckHelper. A row can call addMusic to add the files to one
 * folder at once, or call autoCheck to toggle the folder in checkMap, which the Done button then
 * adds to in a batch. Multi-select mode is kept in the LanmerexPrefs risk flag, which the buttons
 * set and rows read through isCheckModel, and the sheet reloads playlists on updatePlayList until
 * dismiss stops observing.
 */
package org.telegram.ui.Components

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import app.analytics2.AnalyticsPage
import app.analytics4.ClickEvents
import app.callback.FolderResultCallback
import app.list.CompositeAdapter
import app.music.select.FolderCellHolder
import app.music.select.PlaylistCreateHolder
import app.music.sync.MusicManager
import app.music.sync.PlaylistActions
import app.ui2.ErrorListener
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.TmExApp.adapter.ItemBinder
import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.music.MusicFileResult
import com.lanmerex.mydisk.FileInfo
import com.lanmerex.mydisk.FolderInfo
import org.telegram.messenger.LocaleController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.R
import org.telegram.messenger.databinding.DialogPlaylistBinding
import org.telegram.ui.ActionBar.BottomSheet
import lanmerex.prefs.LanmerexPrefs

class PlayListBottomSheet (
    val layOut: FrameLayout? = null,
    context: Context?,
    var selectFileList: List<FileInfo>,
    var resultCallBack: FolderResultCallback? = null
) : BottomSheet(context, false), NotificationCenter.NotificationCenterDelegate {

    private lateinit var binding: DialogPlaylistBinding
    /**
     * Counts finished add requests in a batch, failures included, and the Done button resets it
     * before the batch starts.
     */
    var requestCount = 0
    /**
     * Counts failed add requests in the batch, so requestCount minus this is the success count
     * shown in the multi-folder toast.
     */
    var errorCount = 0
    /**
     * Created only in createView, so it stays null when the sheet was built with a null context.
     */
    private var checkHelper: CheckHelper? = null
    private var pagerAdapter:MultiTypeAdapter ?= null

    companion object { const val UPDATE_CHECK = 0 }

    /**
     * Row listener handed to the MusicManager adapter; while checkHelper is null its calls do
     * nothing and isCheck and isCheckModel report false.
     */
    private val bottomSheetServer = object : IHolderServer {
        override fun open(value: FolderInfo) {

        }

        override fun showActionModel(value: FolderInfo, position: Int) {
        }

        override fun addMusic(value: FolderInfo) {
            checkHelper?.addMusic(value)
        }

        override fun autoCheck(value: FolderInfo, position: Int) {
            checkHelper?.autoCheck(value, position)
        }

        override fun isCheck(value: FolderInfo): Boolean {
            return checkHelper?.isCheck(value) == true
        }

        override fun isCheckModel(): Boolean {
            return checkHelper?.isCheckModel() == true
        }
    }

    init {
        // With a null context no view is built, so binding, checkHelper and the observer all stay
        // unset.
        setCustomView(context?.let { createView(it) })
    }

    private fun createView(context:Context) : View{
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        binding = DialogPlaylistBinding.inflate(inflater,null, false)
        //初始化checkHelper
        checkHelper = CheckHelper()
        // Registered here and removed in dismiss; each playlist update then triggers another
        // refreshPlayLists.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.updatePlayList)
        initView()
        return binding.root
    }

    /**
     * Binders are chosen by item class: FolderInfo items get folder cells, and String items, which
     * the mapper yields only at position 0, get the create-playlist cell.
     */
    private fun initAdapter(o:MultiTypeAdapter){
        o.registerHolderFactory(object : ItemBinder(FolderInfo::class.java) {
            override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder = FolderCellHolder(parent, false)
        })  .registerHolderFactory(object :ItemBinder(String::class.java) {
            override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder = PlaylistCreateHolder(parent,layOut)
        })
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initView() {
        // Every new sheet starts outside multi-select mode, clearing any flag left in prefs by an
        // earlier sheet.
        LanmerexPrefs.riskFlag = false
        val musicManager = MusicManager.getInstance()
        // The title shows how many files will be added.
        binding.tvTitleDesc.text = String.format(LocaleController.getString("LanmerexAddNumDesc", R.string.LanmerexAddNumDesc),selectFileList.size)
        binding.tvMultiSelect.setOnClickListener {
            binding.tvMultiSelect.visibility = View.GONE
            binding.tvCancel.visibility = View.VISIBLE
            binding.tvDone.visibility = View.VISIBLE
            LanmerexPrefs.riskFlag = true
            //通知一下刷新adapter
            pagerAdapter?.notifyDataSetChanged()
        }
        binding.tvCancel.setOnClickListener {
            binding.tvCancel.visibility = View.GONE
            binding.tvDone.visibility = View.GONE
            binding.tvMultiSelect.visibility = View.VISIBLE
            LanmerexPrefs.riskFlag = false
            checkHelper?.checkMap?.clear()
            //通知一下刷新adapter
            pagerAdapter?.notifyDataSetChanged()
        }
        // Done leaves multi-select mode and then starts one add request per checked folder.
        binding.tvDone.setOnClickListener {
            binding.tvCancel.visibility = View.GONE
            binding.tvDone.visibility = View.GONE
            binding.tvMultiSelect.visibility = View.VISIBLE
            requestCount = 0
            errorCount = 0
            LanmerexPrefs.riskFlag = false
            //依次调用添加接口
            checkHelper?.checkMap?.forEach {
                checkHelper?.addMusic(it.value)
            }
            //通知一下刷新adapter
            pagerAdapter?.notifyDataSetChanged()
            //关闭弹窗
            dismiss()
        }
        val rlPlayList = binding.rlPlayList
        val childAdapter = musicManager.createAdapterSettings(bottomSheetServer)
        // Position 0 is the "create playlist" entry; the rest map to the parent's items shifted by one
        childAdapter.setMapper(object : CompositeAdapter.ChildAdapter.DataSource {

            var str = "create_playlist"
            // For example, with three playlists in the parent, itemCount is 4, position 0 is the
            // create entry and position 2 returns parent item 1.
            override fun getData(position: Int): Any {
                if (position == 0) {
                    return str
                } else {
                    val data = childAdapter.parent.getData(position - 1)
                    return data
                }
            }

            override fun getItemCount(): Int =
                childAdapter.parent.itemCount + 1

            override fun getData(): List<*> {
                return childAdapter.parent.getData() ?: emptyList<Any>()
            }

            // Converts a row position back to a parent index, so the create row maps to -1.
            override fun positionMoveTo(position: Int): Int {
                return position - 1
            }
        })
        pagerAdapter = childAdapter
        initAdapter(childAdapter)
        rlPlayList.apply {
            setClipToPadding(false)
            setHorizontalScrollBarEnabled(false)
            setVerticalScrollBarEnabled(false)
            setNestedScrollingEnabled(false)
            setLayoutManager(LinearLayoutManager(this@PlayListBottomSheet.getContext(), LinearLayoutManager.VERTICAL, false))
            setAdapter(pagerAdapter)
        }
        // Loads the playlists into the parent adapter that the mapper reads from.
        musicManager.refresh()
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.updatePlayList) {
            var musicManager = MusicManager.getInstance()
            musicManager.refresh()
        }
    }

    override fun dismiss() {
        // Removing the observer here stops later playlist updates from refreshing a closed sheet.
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.updatePlayList)
        super.dismiss()
    }

    /**
     * Restates the FolderCellHolder listener methods so the sheet can supply one object for all of
     * them.
     */
    interface IHolderServer : FolderCellHolder.FolderCellListener {
        override fun addMusic(value: FolderInfo)

        override fun autoCheck(value: FolderInfo, position: Int)

        override fun isCheck(value: FolderInfo): Boolean

        override fun isCheckModel(): Boolean

        override fun open(value: FolderInfo)

        override fun showActionModel(value: FolderInfo, position: Int)
    }

     inner class CheckHelper {

        /**
         * Keyed by fid, so checking the same folder twice keeps a single entry.
         */
        val checkMap = hashMapOf<String?, FolderInfo>()

        private fun update(folderInfo: FolderInfo) {
            // Tells listeners of this folder's fid that its music list has changed.
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.musicListProviderLightUpdate, folderInfo.fid)
        }

        fun addMusic(folderInfo: FolderInfo) {
            // A fid with no provider yields null, and then no request is sent and no callback
            // runs.
            val provider = MusicManager.getInstance().getProvider(folderInfo.fid)
            val callBack:(MusicFileResult)->Unit = {
                requestCount++
                resultCallBack?.result(folderInfo)
                if (folderInfo.stat == 1) {
                    ClickEvents.trackPageClick(AnalyticsPage.ADD_PLAYLIST_PAGE)
                }
                if (checkMap.size > 1) {
                    if (requestCount == checkMap.size) {
                        PlaylistActions.showAddedToast(layOut,"", "", requestCount - errorCount)
                        update(folderInfo)
                    }
                }else{
                    // Single case: the toast names the folder and passes its fid, but only when
                    // the folder has a non-empty name.
                    if ((checkMap.size == 1 || selectFileList.isNotEmpty()) && !TextUtils.isEmpty(folderInfo.name)) {
                        PlaylistActions.showAddedToast(layOut,folderInfo.name, folderInfo.fid, 0)
                        //更新
                        update(folderInfo)
                    }
                }
                //关掉弹窗
                dismiss()
            }
            val errorListener = object : ErrorListener {
                override fun onError(error: Throwable) {
                    errorCount++
                    requestCount++
                    if (checkMap.size > 1 && requestCount == checkMap.size) {
                        PlaylistActions.showAddedToast(layOut,"", "", requestCount - errorCount)
                        update(folderInfo)
                    }
                }
            }
            provider?.addMusics(selectFileList, callBack, null, errorListener)
        }

        fun autoCheck(folderInfo: FolderInfo, i: Int) {
            // Toggle: remove returns null only when the fid was absent, and then the folder is
            // added.
            if (checkMap.remove(folderInfo.fid) == null) {
                checkMap[folderInfo.fid] = folderInfo
                pagerAdapter?.notifyItemChanged(i, 0)
            }
            // Payload 0 asks the adapter for a partial rebind of just that row.
            pagerAdapter?.notifyItemChanged(i, 0)
        }

        fun check(fileInfo: FolderInfo, i: Int) {
            // Unlike autoCheck, this only adds and never unchecks a folder.
            if (!checkMap.containsKey(fileInfo.fid)) {
                checkMap[fileInfo.fid] = fileInfo
                pagerAdapter?.notifyItemChanged(i, 0)
            }
        }

        fun isCheck(fileInfo: FolderInfo): Boolean {
            return checkMap.containsKey(fileInfo.fid)
        }

        fun isCheckModel(): Boolean {
            // Reads the same prefs flag that the multi-select, cancel and done buttons write.
            return LanmerexPrefs.riskFlag
        }
    }

}
