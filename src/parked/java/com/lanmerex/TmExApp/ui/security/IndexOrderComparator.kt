/*
 * Applies the wrapped comparator first. When it returns 0, the item earlier in the adapter's items
 * comes first; for example, positions 2 and 5 give a negative result.
 */
package com.lanmerex.TmExApp.ui.security

import app.privacy.ItemPrivacyDetectionModel
import com.lanmerex.TmExApp.ui.security.PrivacyDetectionActivity.PrivacyRuleAdapter

class IndexOrderComparator(
    private val comparator: Comparator<ItemPrivacyDetectionModel>,
    private val adapter: PrivacyRuleAdapter
) : Comparator<ItemPrivacyDetectionModel> {
    override fun compare(o1: ItemPrivacyDetectionModel, o2: ItemPrivacyDetectionModel): Int {
        val result = comparator.compare(o1, o2)
        if (result != 0) return result
        // An item missing from the list gets index -1 and sorts ahead of present ones.
        return compareValues(adapter.items.indexOf(o1), adapter.items.indexOf(o2))
    }
}
