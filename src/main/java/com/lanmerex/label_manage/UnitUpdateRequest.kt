/*
 * Request body with one field, the unit list, where each Unit carries its own bundleId.
 */
package com.lanmerex.label_manage

data class UnitUpdateRequest(
    val units: List<Unit> // 要更新的单元列表，每个单元是一个 Unit 对象
)
