/*
 * Loads the user's labels (bundles) from the label service, keeps an editable working list and a
 * copied snapshot, and writes edits back to the server. loadLabels fills both lists and must run
 * before the edit methods: createLabel, renameLabel and hasLabelName act on the working list, and
 * hasListChanged diffs that list against the snapshot. commitList and moveUnitsToBundle call the
 * server only when the diff or a unit move shows a change; otherwise they finish the fragment.
 * Network calls run on Dispatchers.IO, and the view is then updated, usually followed by a
 * userLabelUpdated notification and refreshData.
 */
package app.brivebex

import app.labels.ChatActions as BundleType

import android.app.Dialog
import android.widget.Toast
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import app.net.await.ErrorProvider
import app.net.await.awaitCall
import app.net.await.successBody
import app.repository.BaseRepository
import locale.getLocalizedString
import com.lanmerex.config.ConfigHelper
import com.lanmerex.config.ConfigHelper.ConfigKey
import com.lanmerex.label_manage.Bundle
import com.lanmerex.label_manage.CreateLabelRequest
import com.lanmerex.label_manage.GetLabelDataRequest
import com.lanmerex.label_manage.ModifyLabelDataRequest
import com.lanmerex.label_manage.Unit
import com.lanmerex.label_manage.UnitUpdateRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.telegram.group.R
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.UserConfig
import org.telegram.ui.ActionBar.BaseFragment

class BriveBexPresenter(
    private val view: FragmentHost
) : BaseRepository() {
    private val labelRepository = this.getCachedService(BriveBexApi::class.java)
    /**
     * -1 means no bundle is chosen; moveUnitsToBundle compares its target against this value.
     */
    private var selectedIndex: Int = -1

    /**
     * Working list shown in the view; loadLabels replaces it and createLabel appends to it.
     */
    private var bundleList: MutableList<Bundle> = mutableListOf()

    // Snapshot of the labels as loaded, used to detect edits
    private var originalBundleList: MutableList<Bundle> = mutableListOf()

    fun setSelectedIndex(index: Int) {
        this.selectedIndex = index
    }

    fun moveUnitsToBundle(unitEntityList: List<Unit>, targetBundleIndex: Int, bundleList: List<Bundle>) {
        // A move counts only for a real target that differs from the current bundle: with
        // selectedIndex 2, a target of 5 gives true, while 2 or -1 give false.
        val unitChanged = targetBundleIndex != -1 && targetBundleIndex != selectedIndex
        // Diffs the field bundleList, not the parameter of the same name, which shadows the field
        // inside this method.
        val bundleChanged = hasListChanged()
        val unitUpdateList = arrayListOf<Unit>()
        // Every unit gets targetBundleIndex as its bundleId, even when unitChanged is false; the
        // list is sent only when unitChanged is true.
        unitEntityList.forEach { unit ->
            unit.bundleId = targetBundleIndex

            unitUpdateList.add(unit)
        }

        if (unitChanged || bundleChanged) {
            view.onResumeView()
            view.getBindScope()?.launch {
                // Both requests run in turn on IO, so label order is saved before units move, and
                // the notification and refresh follow only after both awaitCall results return.
                withContext(Dispatchers.IO) {
                    if (bundleChanged) {
                        // toMutableList makes a new list holding the same Bundle objects, so the
                        // idx values written here are the ones the request sends.
                        bundleList.toMutableList().reindexBundles()
                        val request = ModifyLabelDataRequest(
                            bundleType = view.getLabelManager().getValue(),
                            bundleList = bundleList
                        )

                        val call2 = labelRepository.modifyLabelData(request)

                        awaitCall(call2)
                    }

                    if (unitChanged) {
                        val call1 = labelRepository.updateUnits(UnitUpdateRequest(unitUpdateList))
                        awaitCall(call1)
                    }
                }

                NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.userLabelUpdated)

                view.refreshData()
            }
        } else view.finishFragment()

    }

    fun createBundle(bundleId: Int, bundleIdx: Int, bundleName: String): Bundle {
        return Bundle(
            bundleType = BundleType.USER.getValue(),
            id = bundleId,
            idx = bundleIdx,
            isDefault = false,
            name = bundleName
        )
    }

    fun createLabel(labelName: String, editor: Dialog) {
        // A handler is bound only when the view is a BaseFragment; otherwise config is null and
        // every failure ends in the toast.
        val config = (view as? BaseFragment)?.let { ConfigHelper.bindErrorHandler(ConfigKey.LABEL_CREATE, it, editor) }

        view.getViewScope().launch(Dispatchers.IO + ConfigHelper.errorHandlerContext(config)) {
            val request = CreateLabelRequest(
                bundleType = view.getLabelManager().getValue(),
                name = labelName
            )

            val call = labelRepository.createLabel(
                request
            )

            val result = awaitCall(call)
            val response = result.successBody()

            // A missing body or a bundleId of 0 both count as failure.
            if (response == null || response.bundleId == 0) {
                withContext(Dispatchers.Main) {
                    // Let the config handler deal with the error first; fall back to a toast
                    if (config?.handleError((result as? ErrorProvider)?.getError()) == true) return@withContext

                    Toast.makeText(view.getContext(), view.getContext().getLocalizedString(R.string.network_error), Toast.LENGTH_SHORT).show()
                }
            } else {
                // The new label goes at the end: with three labels it gets idx 3. The snapshot is
                // left as is, so a later hasListChanged reports a change.
                bundleList.add(createBundle(response.bundleId, bundleList.size, labelName))

                withContext(Dispatchers.Main) {
                    view.setLabels(bundleList)
                }
            }
        }
    }

    fun commitList(newList: List<Bundle>) {
        // The diff checks the presenter's working list, while newList is what gets saved.
        if (hasListChanged()) {
            view.onResumeView()
            view.getBindScope()?.launch(Dispatchers.IO) {
                newList.toMutableList().reindexBundles()

                val request = ModifyLabelDataRequest(
                    bundleType = view.getLabelManager().getValue(),
                    bundleList = newList
                )

                val call = labelRepository.modifyLabelData(request)

                val response = awaitCall(call).successBody()

                withContext(Dispatchers.Main) {
                    // The notification is posted only when the server returns a non-empty list,
                    // but refreshData runs in every case.
                    if (response?.bundleList?.isNotEmpty() == true) {
                        NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.userLabelUpdated)
                    }
                    view.refreshData()
                }

            }
        } else view.finishFragment()
    }

    // True when the current labels differ from the loaded snapshot
    private fun hasListChanged(): Boolean {
        // The callback's equality rules decide what counts as an edit.
        val callBack = LabelDiffCallback(originalBundleList, bundleList)

        val result = DiffUtil.calculateDiff(callBack)

        var isChanged = false

        // Any insert, remove, move or change sets the flag; for identical lists no callback fires
        // and the result stays false.
        result.dispatchUpdatesTo(object : ListUpdateCallback {
            override fun onInserted(position: Int, count: Int) {
                isChanged = true
            }

            override fun onRemoved(position: Int, count: Int) {
                isChanged = true
            }

            override fun onMoved(fromPosition: Int, toPosition: Int) {
                isChanged = true
            }

            override fun onChanged(position: Int, count: Int, payload: Any?) {
                isChanged = true
            }

        })

        return isChanged
    }

    fun renameLabel(newLabelName: String, index: Int) {
        // Only the working list changes, and the snapshot holds copies, so the rename shows up in
        // hasListChanged; an index outside the list throws.
        bundleList[index].name = newLabelName
    }

    // Makes each bundle's idx match its position in the list
    private fun List<Bundle>.reindexBundles() {
        // Example: idx values 3, 7, 9 become 0, 1, 2.
        forEachIndexed { index, bundle ->
            if (bundle.idx != index)
                get(index).idx = index
        }
    }

    fun loadLabels() {
        view.getViewScope().launch(Dispatchers.IO) {
            val request = GetLabelDataRequest(
                bundleType = view.getLabelManager().getValue(),
                withInitCheck = null,
                withUnit = false
            )

            val call = labelRepository.getLabelData(request)

            val response = awaitCall(call).successBody()

            withContext(Dispatchers.Main) {
                // The server list is sorted by idx so positions follow the saved order; a null or
                // empty list pauses the view instead.
                if (response?.bundleList?.isNotEmpty() == true) {
                    bundleList =
                        response.bundleList!!.sortedWith { f: Bundle, b: Bundle ->
                            compareValues(
                                f.idx,
                                b.idx
                            )
                        }.toMutableList()

                    // copy() gives the snapshot separate objects, so in-place edits to the working
                    // list, such as renames and reindexing, do not reach it.
                    bundleList.forEach {
                        originalBundleList.add(it.copy())
                    }

                    view.setLabels(bundleList)
                } else view.onPauseView()
            }
        }
    }


    fun hasLabelName(labelName: String): Boolean {
        // The match is exact and case-sensitive on the working list, so a name that differs only
        // in case is not found.
        for (bundle in bundleList) {
            if (bundle.name == labelName) return true
        }
        return false
    }
}
