/*
 * Sorts by the wrapped comparator and breaks its ties by each item's position in the adapter's
 * items, so equal items keep their list order.
 */
package com.lanmerex.TmExApp.ui.security

import app.privacy.ItemPrivacyDetectionModel
import com.lanmerex.TmExApp.ui.security.PrivacyDetectionActivity.PrivacyRuleAdapter

class IndexTieBreakComparator(
    private val comparator: Comparator<ItemPrivacyDetectionModel>,
    private val adapter: PrivacyRuleAdapter
) : Comparator<ItemPrivacyDetectionModel> {
    override fun compare(o1: ItemPrivacyDetectionModel, o2: ItemPrivacyDetectionModel): Int {
        val result = comparator.compare(o1, o2)
        if (result != 0) return result
        // indexOf scans the list on every comparison and returns -1 for an absent item, so absent
        // items lead among ties.
        return compareValues(adapter.items.indexOf(o1), adapter.items.indexOf(o2))
    }
}
