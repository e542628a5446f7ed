/*
 * Manages a user's labels (bundles) for a screen behind IBriveBexView: it fetches them, tracks
 * edits, and sends creations, reorders, renames and unit assignments to BriveBexApi. Each network
 * call runs on Dispatchers.IO, sends any thrown error to Crashlytics, and hands its result to the
 * view on the main thread. loadLabelData must run first because it fills both curLabelList, which
 * edits change, and origLabelList, the baseline that isLabelDataChange diffs against. Save paths
 * make no request and just close the view when nothing differs. Otherwise they post
 * userLabelUpdated so other screens can refresh.
 */
package com.lanmerex.label_manage

import app.labels.ChatActions as BundleType

import android.widget.Toast
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lanmerex.TmExApp.netconfig.CatchException
import com.lanmerex.TmExtApp.api.repository.BaseRepository
import com.lanmerex.utils.safeGetString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.telegram.group.R
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.UserConfig

class BriveBexPresenter(val labelManagerView: IBriveBexView) : BaseRepository() {

    private val briveBexApi = getService(BriveBexApi::class.java)

    /**
     * Working list shown in the view; addLabel and updateLabelName change it in place.
     */
    var curLabelList: MutableList<Bundle> = ArrayList()
    /**
     * Baseline holding copies of the loaded bundles, so edits to curLabelList items never reach
     * it.
     */
    var origLabelList: MutableList<Bundle> = ArrayList()

    /**
     * Stays -1 until setOrigSelectBundleId is called, so updateSelectLabelAndModify compares
     * against -1 until then.
     */
    private var origSelectBundleId = -1

    /**
     * 记录初始选中的标签Id，用于判断选中标签是否改变
     */
    fun setOrigSelectBundleId(origSelectBundleId: Int) {
        this.origSelectBundleId = origSelectBundleId
    }

    fun isLabelExist(labelName: String): Boolean {
        // Exact, case-sensitive name match against the working list only.
        return curLabelList.any { it.name == labelName }
    }

    fun loadLabelData() {
        labelManagerView.viewScope.launch(Dispatchers.IO) {
            val getLabelDataRequest = GetLabelDataRequest(null, labelManagerView.labelType.value, false)
            var getLabelDataResponse: GetLabelDataResponse? = null
            try {
                getLabelDataResponse = briveBexApi.getLabelData(getLabelDataRequest).execute()?.body()
            } catch (e: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(CatchException("getLabelData-$e", e))
            }

            withContext(Dispatchers.Main) {
                getLabelDataResponse?.let {
                    if (!it.bundleList.isNullOrEmpty()) {
                        // Sorting by idx makes the shown order follow the stored idx values rather
                        // than the order of the response.
                        curLabelList = it.bundleList!!.sortedBy { it.idx }.toMutableList()
                        curLabelList.forEach {
                            // Each item is copied so that renaming a label in curLabelList leaves
                            // the baseline unchanged and the diff can detect the rename.
                            origLabelList.add(it.copy())
                        }
                        labelManagerView.showLabelList(curLabelList)
                    } else {
                        labelManagerView.showNoLabel()
                    }
                } ?: run {
                    labelManagerView.showNoLabel()
                }
            }
        }
    }

    /**
     * 如果存在标签重新排序的情况，要按照 新的list，修正 idx
     */
    private fun fixLabelOrder(list: List<Bundle>) {
        // Renumbers idx to match position. For example, after the label at index 2 is dragged to
        // the front it gets idx 0, and the two labels before it become 1 and 2.
        list.forEachIndexed { index, bundle ->
            if (bundle.idx != index) {
                bundle.idx = index
            }
        }
    }

    /**
     * 判断标签数据是否改变，顺序、名称、删除、新增
     */
    private fun isLabelDataChange(): Boolean {
        // Any insert, remove, move or change that LabelDiffUtil reports between the baseline and
        // the working list sets the flag; LabelDiffUtil decides what counts as the same or a
        // changed item.
        val diffUtilCallback = LabelDiffUtil(origLabelList, curLabelList)
        val diffResult = DiffUtil.calculateDiff(diffUtilCallback)
        var isChange = false
        val listUpdateCallback = object : ListUpdateCallback {
            override fun onInserted(position: Int, count: Int) {
                isChange = true
            }

            override fun onRemoved(position: Int, count: Int) {
                isChange = true
            }

            override fun onMoved(fromPosition: Int, toPosition: Int) {
                isChange = true
            }

            override fun onChanged(position: Int, count: Int, payload: Any?) {
                isChange = true
            }

        }
        diffResult.dispatchUpdatesTo(listUpdateCallback)
        return isChange
    }

    fun modifyLabel(newList: List<Bundle>) {
        // When nothing changed, the screen closes and no request is made.
        if (!isLabelDataChange()) {
            labelManagerView.finishFragment()
            return
        }

        labelManagerView.showLoading()
        GlobalScope.launch(Dispatchers.IO) {
            val newLabelList = newList.toMutableList()
            // toMutableList copies only the list, so renumbering updates the same Bundle objects
            // that newList holds, and the request built from newList carries the corrected idx
            // values.
            fixLabelOrder(newLabelList)

            val modifyLabelDataRequest = ModifyLabelDataRequest(labelManagerView.labelType.value, newList)
            var modifyLabelDataResponse: ModifyLabelDataResponse? = null
            try {
                modifyLabelDataResponse = briveBexApi.modifyLabelData(modifyLabelDataRequest).execute()?.body()

            } catch (e: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(CatchException("modifyLabelData-$e", e))
            }
            withContext(Dispatchers.Main) {
                // Other screens are notified only when the server returns a non-empty list;
                // loading is hidden in every case.
                if (modifyLabelDataResponse?.bundleList?.isNotEmpty() == true) {
                    NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.userLabelUpdated)
                }
                labelManagerView.hideLoading()
            }

        }
    }


    fun addLabel(labelName: String) {
        labelManagerView.viewScope.launch(Dispatchers.IO) {
            val createLabelRequest = CreateLabelRequest(type = labelManagerView.labelType.value, name = labelName)
            var createLabelResponse: CreateLabelResponse? = null
            try {
                createLabelResponse = briveBexApi.createLabel(createLabelRequest)?.execute()?.body()
            } catch (e: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(CatchException("createLabel-$e", e))
            }
            // A bundleId of 0 is treated as a failed creation, the same as no response.
            if (createLabelResponse == null || createLabelResponse.bundleId == 0) {
                // 提示网络错误
                withContext(Dispatchers.Main) {
                    Toast.makeText(labelManagerView.context, labelManagerView.context.safeGetString(R.string.network_error), Toast.LENGTH_SHORT).show()
                }
                return@launch
            }

            // The new label goes at the end with idx equal to the old size; with three labels it
            // gets idx 3.
            curLabelList.add(createNewLabel(createLabelResponse.bundleId, curLabelList.size, labelName))

            withContext(Dispatchers.Main) {
                labelManagerView.showLabelList(curLabelList)
            }
        }
    }

    /**
     * 设置标签 并修正标签列表数据
     */
    fun updateSelectLabelAndModify(unitEntityList: List<Unit>, i: Int, bundleList: List<Bundle>) {
        // -1 never counts as a change. With origSelectBundleId 5, passing 5 or -1 gives false and
        // passing 7 gives true.
        val isSelectBundleChange = i != -1 && i != origSelectBundleId
        val labelDataChange = isLabelDataChange()

        val updateUnitList = arrayListOf<Unit>()
        unitEntityList.forEach {
            // Every unit gets the chosen id before the early return, so the caller's units are
            // changed even when nothing is saved.
            it.bundleId = i
            updateUnitList.add(it)
        }

        if (!isSelectBundleChange && !labelDataChange) {
            labelManagerView.finishFragment()
            return
        }

        labelManagerView.showLoading()
        GlobalScope.launch(Dispatchers.IO) {
            // The two requests run one after the other, and an exception in the first is caught,
            // so it does not stop the second.
            if (labelDataChange) {
                val newLabelList = bundleList.toMutableList()
                fixLabelOrder(newLabelList)

                val modifyLabelDataRequest = ModifyLabelDataRequest(labelManagerView.labelType.value, bundleList)
                try {
                    briveBexApi.modifyLabelData(modifyLabelDataRequest).execute()?.body()
                } catch (e: Throwable) {
                    FirebaseCrashlytics.getInstance().recordException(CatchException("modifyLabelData-$e", e))
                }
            }
            if (isSelectBundleChange) {
                val unitUpdateRequest = UnitUpdateRequest(updateUnitList)
                try {
                    briveBexApi.unitUpdate(unitUpdateRequest).execute()?.body()
                } catch (e: Throwable) {
                    FirebaseCrashlytics.getInstance().recordException(CatchException("unitUpdate-$e", e))
                }
            }
            withContext(Dispatchers.Main) {
                // The notification is posted after the requests whether or not either of them
                // succeeded.
                NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.userLabelUpdated)
                labelManagerView.hideLoading()
            }
        }
    }

    private fun createNewLabel(bundleId: Int, idx: Int, name: String): Bundle {
        // New labels are always created with the USER type.
        return Bundle(BundleType.USER.value, bundleId, idx, name, false)
    }

    fun updateLabelName(newLabelName: String, index: Int) {
        // index must be within curLabelList; an out-of-range index throws.
        curLabelList[index].name = newLabelName
    }

}
