/*
 * Gson maps one JSON object of rule data into this holder through the @SerializedName keys, and
 * callers read it through the getters. Its setters let code fill or change an instance by hand.
 */
package com.lanmerex.shield.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class RulesResult {
   /**
    * A key missing from the JSON leaves the boxed and object fields null. The primitive fields
    * stay false or 0 instead, so a missing key can't be told apart from a real false or 0.
    */
   @SerializedName("adFilterCache")
   private AdFilterCache adFilterCache;
   @SerializedName("enable")
   private Integer enable;
   @SerializedName("hasMore")
   private boolean hasMore;
   /**
    * The JSON key upgradeList fills this field, while the accessors call it list, so renaming
    * either side breaks the mapping.
    */
   @SerializedName("upgradeList")
   private List<ShieldPlan> list;
   @SerializedName("maskType")
   private int maskType;
   /**
    * This is a boxed Long, so callers must check it for null before unboxing it.
    */
   @SerializedName("nextId")
   private Long nextId;
   @SerializedName("togglePendingSync")
   private boolean togglePendingSync;
   @SerializedName("unsyncedPlanIds")
   private List<Integer> unsyncedPlanIds;
   @SerializedName("updateT")
   private Long updateT;

   public final AdFilterCache getAdFilterCache() {
      return this.adFilterCache;
   }

   public final Integer getEnable() {
      return this.enable;
   }

   public final boolean getHasMore() {
      return this.hasMore;
   }

   public final List<ShieldPlan> getList() {
      return this.list;
   }

   public final int getMaskType() {
      return this.maskType;
   }

   public final Long getNextId() {
      return this.nextId;
   }

   public final boolean getTogglePendingSync() {
      return this.togglePendingSync;
   }

   public final List<Integer> getUnsyncedPlanIds() {
      return this.unsyncedPlanIds;
   }

   public final Long getUpdateT() {
      return this.updateT;
   }

   public final void setAdFilterCache(AdFilterCache adFilterCache) {
      this.adFilterCache = adFilterCache;
   }

   public final void setEnable(Integer enable) {
      this.enable = enable;
   }

   public final void setHasMore(boolean hasMore) {
      this.hasMore = hasMore;
   }

   public final void setList(List<ShieldPlan> list) {
      this.list = list;
   }

   public final void setMaskType(int maskType) {
      this.maskType = maskType;
   }

   public final void setNextId(Long nextId) {
      this.nextId = nextId;
   }

   public final void setTogglePendingSync(boolean togglePendingSync) {
      this.togglePendingSync = togglePendingSync;
   }

   public final void setUnsyncedPlanIds(List<Integer> unsyncedPlanIds) {
      this.unsyncedPlanIds = unsyncedPlanIds;
   }

   public final void setUpdateT(Long updateT) {
      this.updateT = updateT;
   }
}
