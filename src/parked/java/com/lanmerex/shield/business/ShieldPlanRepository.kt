/*
 * Keeps the shield plan list and the on/off switch in memory, mirrors the plans and toggle stored
 * in userConfig, and sends changes to the remote service. updatePlan rebuilds the list as ten
 * slots from userConfig and then calls checkNeedInit, which may send a first-time request. The
 * checkWithUpdate methods and toggle first compare the new values with the stored plan and send a
 * request only when they differ. On success they write the returned plan or toggle back into
 * userConfig. planList's adapter is managerAdapter, whose observer (set up in init) forwards every
 * change to the adapters of the live ControlListModel copies handed out by createPlanListModel,
 * which are held by weak references.
 */
package com.lanmerex.shield.business

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.lanmerex.TmExApp.adapter.EmptyDomainContext
import com.lanmerex.TmExApp.adapter.ListModel
import com.lanmerex.TmExApp.adapter.SafeIterableList
import com.lanmerex.TmExApp.adapter.SuperAdapter
import com.lanmerex.config.UserConfig
import com.lanmerex.shield.bean.EntitySt
import com.lanmerex.shield.bean.MaskWorkConfSt
import com.lanmerex.shield.bean.ShieldPlan
import com.lanmerex.shield.bean.UpdateChangeRequest
import com.lanmerex.shield.bean.UpdateConfigRequest
import com.lanmerex.shield.bean.UpdateDialogsRequest
import com.lanmerex.shield.bean.UpdateWordRequest
import com.lanmerex.widget.ErrorListener
import com.lanmerex.widget.ProcessListener
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.LinkedList

class ShieldPlanRepository(val userConfig: UserConfig) {

    companion object

    /**
     * Set in onStart and cleared in onEnd of the listener given to the first-time request in
     * checkNeedInit, so calls made in between send no second request.
     */
    private var planInit = false

    private val planList: ListModel<ShieldPlan> = ListModel()

    /**
     * Attached to planList in init; its observer fans each planList change out to the sub-model
     * adapters.
     */
    private val managerAdapter = SuperAdapter<EmptyDomainContext>(EmptyDomainContext())

    /**
     * Starts from the stored switch; in this class it only changes when updatePlan runs with bit 4
     * set, not inside toggle itself.
     */
    val toggleStatus: MutableLiveData<Boolean> = MutableLiveData(userConfig.shieldEnable())

    fun enable(): Boolean {
        // A null value counts as off.
        return toggleStatus.value == true
    }

    /**
     * Created on first use.
     */
    private val remoteService by lazy {
        RemoteShieldPlanService(userConfig)
    }

    val planCount: Int
        get() = planList.size

    /**
     * A null id returns null without searching; otherwise this returns the first plan whose
     * localId matches, or null.
     */
    fun findPlanForLocalId(localId: Int?): ShieldPlan? {
        if (localId == null) return null
        return planList.find {
            it.localId == localId
        }
    }

    fun getPlan(index: Int): ShieldPlan? {
        // Out-of-range indexes, negatives included, give null instead of throwing.
        return if (index in 0 ..< planList.size) {
            planList[index]
        } else null
    }

    /**
     * Returns true only when a request was sent, that is when the plan exists and its dialog
     * setting differs. With both dialogs and dialogFlag null the new setting is null and is
     * compared as an absent setting.
     */
    fun checkWithUpdatePlanDialogs(
        localId: Int?,
        dialogs: List<Long>?,
        dialogFlag: Int?,
        callback: ((ShieldPlan)->Unit)? = null,
        listener: ProcessListener? = null,
        errorListener: ErrorListener? = null,
    ): Boolean {
        val findPlan = findPlanForLocalId(localId) ?: return false
        if (localId == null) return false

        val setting: EntitySt? = if (dialogs != null || dialogFlag != null) {
            EntitySt().also {
                it.dialogs = dialogs
                it.dialogFlag = dialogFlag
            }
        } else null

        val findSetting = findPlan.entitySt

        // The request carries the stored plan's server id; callback runs only if the response
        // holds a plan, after userConfig has been updated.
        if (! ShieldPlan.entityEqualsCompat(findSetting, setting)) {
            val wrapSetting = setting
            remoteService.updateDialogs(
                UpdateDialogsRequest(localId, findPlan.id, wrapSetting),
                success = { bodyInfo ->
                    bodyInfo.shieldPlan?.let {
                        userConfig.updatePlan(it)
                        callback?.invoke(it)
                    }
                },
                listener = listener,
                errorListener = errorListener
            )
            return true
        }
        return false
    }

    /**
     * Sends a word update only when the stored plan exists and its maskWords differ from the given
     * ones; the response plan, if any, is written to userConfig. No listeners are passed from
     * here.
     */
    fun checkWithUpdatePlanWord(shieldPlan: ShieldPlan) {
        val localId = shieldPlan.localId ?: return
        val findPlan = findPlanForLocalId(localId) ?: return
        if (! ShieldPlan.listEqualsCompat(findPlan.maskWords, shieldPlan.maskWords)) {
            remoteService.updateWords(
                UpdateWordRequest(localId, findPlan.id, null, shieldPlan.maskWords),
                success = { bodyInfo ->
                    bodyInfo.shieldPlan?.let {
                        userConfig.updatePlan(it)
                    }
                }
            )
        }
    }

    /**
     * Sends the new launch value only when it differs from the stored plan's isLaunchIntValue; the
     * request carries the given plan's id, not the stored one's.
     */
    fun checkWithUpdatePlanToggle(
        shieldPlan: ShieldPlan,
        launchValue: Int,
        listener: ProcessListener?,
        errorListener: ErrorListener?
    ) {
        val localId = shieldPlan.localId ?: return
        val findPlan = findPlanForLocalId(localId) ?: return

        if (findPlan.isLaunchIntValue() != launchValue) {
            remoteService.updateToggle(
                UpdateChangeRequest(localId, shieldPlan.id, launchValue),
                { bodyInfo ->
                    bodyInfo.shieldPlan?.let {
                        userConfig.updatePlan(it)
                    }
                },
                listener,
                errorListener
            )
        }

    }

    /**
     * Each call gives a new ControlListModel built from the read-only view of planList and
     * registers it by weak reference so the init observer can reach it; hand it to
     * recyclePlanListModel when done.
     */
    fun createPlanListModel(): ListModel<ShieldPlan> {
        val subModel = ControlListModel(getPlanList())
        subModels.add(WeakReference(subModel))
        return subModel
    }

    /**
     * Matches by identity; the walk also drops references already cleared.
     */
    fun recyclePlanListModel(model: ListModel<ShieldPlan>) {
        allSubModel { listModel, subModel ->
            if (subModel === model) {
                subModels.remove(listModel)
            }
        }
    }

    fun getPlanList(): List<ShieldPlan> {
        // A read-only view backed by planList.mData, so it reflects later changes to the list.
        return Collections.unmodifiableList(planList.mData)
    }

    fun registerPlanListObserver(observer: RecyclerView.AdapterDataObserver) {
        try {
            managerAdapter.registerAdapterDataObserver(observer)
        } catch (ignore: IllegalStateException) {
            // 避免重复注册导致崩溃
        }
    }

    fun unregisterPlanListObserver(observer: RecyclerView.AdapterDataObserver) {
        try {
            managerAdapter.unregisterAdapterDataObserver(observer)
        } catch (ignore: IllegalStateException) {
            // 避免重复注销或未注册导致崩溃
        }
    }

    /**
     * Replaces the first slot whose localId equals the given one. If none matches, the slot layout
     * may be stale, so the whole list is rebuilt from userConfig with flag 2.
     */
    fun updatePlan(localId: Int, shieldPlan: ShieldPlan) {
        var index: Int = -1
        for (i in 0 ..< planList.size) {
            val plan = planList[i]
            if (plan.localId != null && plan.localId == localId) {
                index = i
                break
            }
        }

        if (index != -1) {
            planList[index] = shieldPlan
        } else {
            // 重新加载本地方案列表
            updatePlan(2)
        }
    }

    /**
     * flags is a bit mask; the default Int.MAX_VALUE has both the toggle bit 4 and the list bit 2
     * set.
     */
    fun updatePlan(flags: Int = Int.MAX_VALUE) {
        // 4: 开关状态, 2: 本地方案列表
        val typeToggle = (flags and 4) == 4
        val typeLocalChange = (flags and 2) == 2

        if (typeToggle) {
            val planEnable = userConfig.shieldEnable()
            if (toggleStatus.value != planEnable) {
                toggleStatus.value = planEnable
                // Every row is marked changed with payload 1, which the managerAdapter observer
                // passes on to each sub-model adapter.
                managerAdapter.notifyItemRangeChanged(0, managerAdapter.itemCount, 1)
            }
        }

        if (typeLocalChange) {
            val list = userConfig.shieldPlans ?: LinkedList()
            // Sorting by localId puts plans with a null localId first.
            val allPlanList = list.sortedBy { it.localId }
            val maxEndLocalId = allPlanList.size - 1
            val newPlanList: MutableList<ShieldPlan> = LinkedList()
            var nowIndex = 0
            // Builds exactly ten slots for localIds 1 to 10. A stored plan fills its own slot, and
            // each gap gets a blank plan from createLocalPlan. Duplicates after the first are
            // skipped, and localIds above 10, null or below 1 are dropped. Example: stored
            // localIds 2, 2, 5 and 12 give slot 2 the first plan with id 2 and slot 5 the plan
            // with id 5, with blank plans in the other eight slots.
            for (i in 0..9) {
                //寻找一个下一个序号的数据
                val findCurrentPlan = if (nowIndex in 0..maxEndLocalId) {
                    var find: ShieldPlan? = allPlanList[nowIndex]
                    // Skips plans whose localId is below the current slot number, which covers
                    // duplicates and null ids counted as 0.
                    while (find != null && (find.localId ?: 0) - 1 < i) {
                        nowIndex++
                        find = if (nowIndex in 0..maxEndLocalId) {
                            allPlanList[nowIndex]
                        } else null
                    }
                    // Only an exact match is consumed; a larger localId stays at nowIndex for a
                    // later slot.
                    if (find != null && (find.localId ?: 0) - 1 == i) {
                        nowIndex++
                        find
                    } else null
                } else null
                if (findCurrentPlan == null) {
                    newPlanList.add(createLocalPlan(i + 1))
                } else {
                    newPlanList.add(findCurrentPlan)
                }
            }
            if (newPlanList.isEmpty()) {
                planList.clear()
            } else {
                planList.replaceAll(newPlanList)
            }

            // Runs after every rebuild, so a first-time request can go out as soon as the list is
            // filled.
            checkNeedInit()
        }
    }

    /**
     * Does nothing while the list is empty or a first request is running. If no plan has a server
     * id yet, it sends a word request for the first slot with defLocal = 1 and writes the returned
     * plan into userConfig.
     */
    fun checkNeedInit() {
        if (planList.isEmpty()) {
            return
        }
        if (!planInit) {
            var hasInit = false
            for (shieldPlan in planList) {
                if (shieldPlan.id != null) {
                    hasInit = true
                    break
                }
            }
            if (!hasInit) {
                val shieldPlan = planList[0]
                val request = UpdateWordRequest(shieldPlan.localId ?: 0, defLocal = 1)
                remoteService.updateWords(
                    request,
                    { bodyInfo ->
                        bodyInfo.shieldPlan?.let {
                            userConfig.updatePlan(it)
                        }
                    },
                    object : ProcessListener {
                        override fun onStart() {
                            planInit = true
                        }

                        override fun onEnd() {
                            planInit = false
                        }
                    }
                )
            }
        }
    }

    /**
     * Asks the server for the opposite of the current toggleStatus. On success only userConfig is
     * updated, so toggleStatus follows once updatePlan runs with bit 4.
     */
    fun toggle(listener: ProcessListener?, errorListener: ErrorListener?) {
        val enable = ! enable()
        remoteService.updateToggleChange(
            UpdateConfigRequest(state = MaskWorkConfSt(configOn = if (enable) 1 else 0)),
            { body ->
                if (body.success) {
                    userConfig.updateShieldToggle(if (enable) 1 else 0)
                }
            },
            listener, errorListener
        )
    }

    fun requestNewConfig(
        listener: ProcessListener? = null,
        errorListener: ErrorListener? = null,
    ) {
        // Only the listeners are passed; no success handler is given from here.
        remoteService.requestConfig(
            listener = listener,
            errorListener = errorListener
        )
    }

    /**
     * Weak references, so a sub-model that callers drop can be collected even without a
     * recyclePlanListModel call.
     */
    private val subModels = SafeIterableList<WeakReference<ControlListModel>>()

    /**
     * Removes cleared references while iterating and calls function only for live sub-models.
     */
    private fun allSubModel(function: ((WeakReference<ControlListModel>, ControlListModel)->Unit)?) {
        for (model in subModels) {
            val get = model.get()
            if (get == null) {
                subModels.remove(model)
                continue
            }
            function?.invoke(model, get)
        }
    }

    private fun createLocalPlan(localId: Int): ShieldPlan {
        return ShieldPlan().also {
            it.localId = localId
        }
    }

    init {
        // Each callback raises toTop on every sub-model while notifying its adapter, and lowers it
        // in finally so an exception does not leave it raised.
        managerAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            @SuppressLint("NotifyDataSetChanged")
            override fun onChanged() {
                allSubModel { _, subModel ->
                    subModel.toTop ++
                    try {
                        subModel.adapter?.notifyDataSetChanged()
                    } finally {
                        subModel.toTop --
                    }
                }
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                allSubModel { _, subModel ->
                    subModel.toTop ++
                    try {
                        subModel.adapter?.notifyItemRangeChanged(positionStart, itemCount)
                    } finally {
                        subModel.toTop --
                    }
                }
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
                allSubModel { _, subModel ->
                    subModel.toTop ++
                    try {
                        subModel.adapter?.notifyItemRangeChanged(positionStart, itemCount, payload)
                    } finally {
                        subModel.toTop --
                    }
                }
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                allSubModel { _, subModel ->
                    subModel.toTop ++
                    try {
                        subModel.adapter?.notifyItemRangeInserted(positionStart, itemCount)
                    } finally {
                        subModel.toTop --
                    }
                }
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                allSubModel { _, subModel ->
                    subModel.toTop ++
                    try {
                        subModel.adapter?.notifyItemRangeRemoved(positionStart, itemCount)
                    } finally {
                        subModel.toTop --
                    }
                }
            }

            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                allSubModel { _, subModel ->
                    subModel.toTop ++
                    try {
                        subModel.adapter?.notifyItemMoved(fromPosition, toPosition)
                    } finally {
                        subModel.toTop --
                    }
                }
            }
        })
        // Set after the observer is registered, so changes to planList reach that observer from
        // the start.
        planList.adapter = managerAdapter
    }

    /**
     * A per-caller copy of the plan list. toTop counts fan-out calls in progress. At zero,
     * dispatches are redirected to planList so the change reaches managerAdapter and from there
     * every sub-model; above zero they go to this model's own handling.
     */
    inner class ControlListModel(list: List<ShieldPlan>): ListModel<ShieldPlan>(list) {
        var toTop = 0

        override fun dispatchUpdateAll() {
            if (toTop == 0) planList.dispatchUpdateAll()
            else super.dispatchUpdateAll()
        }

        override fun dispatchUpdate(position: Int, count: Int, type: Int) {
            if (toTop == 0) planList.dispatchUpdate(position, count, type)
            else super.dispatchUpdate(position, count, type)
        }
    }

}
