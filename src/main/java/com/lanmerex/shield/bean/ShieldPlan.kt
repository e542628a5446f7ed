/*
 * Shield rule for Gson that combines keyword masks with a target set of dialogs and dialog types
 * held in an EntitySt. The dialog and type setters create the EntitySt on first write, so callers
 * never deal with a null entity when writing. equals compares localId alone, while equalsFull
 * compares every field. copy duplicates the lists so the copy owns its own collections. The
 * companion helpers treat null and empty targets or lists as equal.
 */
package com.lanmerex.shield.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import org.telegram.messenger.MessagesController

@Keep
class ShieldPlan {

    @SerializedName("status")
    var status: Int? = null

    @SerializedName("ruleId")
    var id: Int? = null
    @SerializedName("idx")
    var localId: Int? = null// 本地index
    @SerializedName("updateT")
    var updateT: Long? = null // 更新时间
    @SerializedName("recommend")
    var recommend: Int? = null // 是否为推荐 1 推荐
    @SerializedName("entityInfo")
    var entitySt: EntitySt? = null

    @SerializedName("maskwords")
    var maskWords: List<String>? = null

    @SerializedName("removed")
    var removed: Boolean? = false

    /**
     *  复制屏蔽规则
     */
    fun copy(): ShieldPlan {
        // New ArrayLists and a new EntitySt are built, so reassigning or changing the copy's
        // collections does not touch this plan.
        val copy = ShieldPlan()
        copy.id = this.id
        copy.localId = this.localId
        copy.status = this.status
        copy.recommend = this.recommend
        copy.maskWords = if (this.maskWords == null) null else ArrayList(maskWords!!)
        // When entitySt is null, the copy's entitySt also stays null rather than becoming an empty
        // EntitySt.
        this.entitySt?.let { entity ->
            val copyEntitySt = EntitySt()
            copyEntitySt.dialogFlag = entity.dialogFlag
            copyEntitySt.dialogs = if (entity.dialogs == null) null else ArrayList(entity.dialogs!!)
            copy.entitySt = copyEntitySt
        }
        copy.removed = removed
        copy.updateT = updateT
        return copy
    }

    /**
     *  关联的聊天数量
     */
    fun countOfDialog():Int{
        return entitySt?.dialogs?.size ?: 0
    }

    /**
     *  关联的分类数量
     */
    fun countOfDialogFlag():Int{
        // Counts which of the two type bits are set: a flag with both the channel and group bits
        // gives 2, one of them gives 1, and a null flag gives 0.
        var count = 0
        entitySt?.let {
            it.dialogFlag?.let { int ->
                if(int and MessagesController.DIALOG_FILTER_FLAG_CHANNELS == MessagesController.DIALOG_FILTER_FLAG_CHANNELS){
                    count += 1
                }
                if(int and MessagesController.DIALOG_FILTER_FLAG_GROUPS == MessagesController.DIALOG_FILTER_FLAG_GROUPS){
                    count += 1
                }
            }
        }
        return count
    }

    /**
     *  关联的关键词数量
     */
    fun countOfWord(): Int {
        return maskWords?.size ?: 0
    }
    /**
     * Only localId decides equality, so two plans with the same local index match in list lookups
     * even when their contents differ; equalsFull detects edits.
     */
    override fun equals(other: Any?): Boolean {
        if (other is ShieldPlan) {
            if(other.localId == this.localId){
                return true
            } else {
                return false
            }
        }
        return false
    }

    fun equalsFull(other: ShieldPlan): Boolean {
        // maskWords use list equality, so order matters. entitySt goes through EntitySt.equals,
        // which treats null and empty id lists alike, but a null entitySt still differs from an
        // empty one.
        if (
            other.id == id &&
            other.recommend == recommend &&
            other.localId == localId &&
            other.status == status &&
            other.maskWords == maskWords &&
            other.entitySt == entitySt &&
            other.removed == removed &&
            other.updateT == updateT
        ) {
            return true
        }
        return false
    }

    /**
     * Creates the EntitySt on first use and keeps any existing flag; passing null clears only the
     * dialog ids.
     */
    fun setDialogs(dialogs: List<Long>?) {
        var entitySt = this.entitySt
        if (entitySt == null) {
            entitySt = EntitySt()
            this.entitySt = entitySt
        }
        entitySt.dialogs = dialogs
    }

    fun getDialogs(): List<Long>? {
        return this.entitySt?.dialogs
    }

    /**
     * Creates the EntitySt on first use and keeps any existing dialog ids; passing null clears
     * only the flag.
     */
    fun setTypes(type: Int?) {
        var entitySt = this.entitySt
        if (entitySt == null) {
            entitySt = EntitySt()
            this.entitySt = entitySt
        }
        entitySt.dialogFlag = type
    }

    fun getTypes(): Int? {
        return this.entitySt?.dialogFlag
    }

    /**
     * True whenever the channel bit is set, regardless of any other bits in the flag.
     */
    fun isAllChannel(): Boolean {
        this.entitySt?.let {
            it.dialogFlag?.let { int ->
                if(int and MessagesController.DIALOG_FILTER_FLAG_CHANNELS == MessagesController.DIALOG_FILTER_FLAG_CHANNELS){
                    return true
                }
            }
        }
        return false
    }

    fun isAllGroup(): Boolean {
        this.entitySt?.let {
            it.dialogFlag?.let { int ->
                if(int and MessagesController.DIALOG_FILTER_FLAG_GROUPS == MessagesController.DIALOG_FILTER_FLAG_GROUPS){
                    return true
                }
            }
        }
        return false
    }

    /**
     * A missing status counts as launched: null and 1 both return true, and any other value
     * returns false.
     */
    fun isLaunch(): Boolean {
        return (status ?: 1) == 1
    }

    fun isLaunchIntValue(): Int {
        // Applies the same default of 1 for a null status as isLaunch does.
        return status ?: 1
    }

    fun isRecommend(): Boolean {
        // Only the value 1 marks a recommended plan; null and any other value do not.
        return recommend != null && recommend == 1
    }

    fun isRemoved(): Boolean? {
        return removed
    }

    /**
     * Runs the same field checks as the typed overload, and returns false for anything that is not
     * a ShieldPlan.
     */
    fun equalsFull(other: Any?): Boolean {
        if (other is ShieldPlan) {
            if (
                other.recommend == recommend &&
                other.localId == localId &&
                other.id == id &&
                other.status == status &&
                other.maskWords == maskWords &&
                other.entitySt == entitySt &&
                other.removed == removed &&
                other.updateT == updateT
            ) {
                return true
            }
        }
        return false
    }

    companion object {
        fun entityStEqual(st: EntitySt?, st1: EntitySt?): Boolean {
            // Two targets match when both are null or empty, or when EntitySt.equals holds. For
            // example, null and an EntitySt with flag 0 and no ids match here, yet equalsFull sees
            // them as different.
            if (((st == null || st.isEmpty()) && (st1 == null || st1.isEmpty())) ||
                st == st1) {
                return true
            }
            return false
        }

        // 两个列表都为空时视为相等
        fun dialogListsEqual(list1: List<*>?, list2: List<*>?): Boolean {
            if (list1.isNullOrEmpty() && list2.isNullOrEmpty()) {
                return true
            }
            // Otherwise this falls back to element-wise list equality, so order counts: [1, 2] and
            // [2, 1] are not equal.
            return list1 == list2
        }
    }
}
