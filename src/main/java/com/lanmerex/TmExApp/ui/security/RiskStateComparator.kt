/*
 * Since false sorts before true, compareValues on isSafe gives the ordering, and items with equal
 * state tie.
 */
package com.lanmerex.TmExApp.ui.security

import app.privacy.ItemPrivacyDetectionModel

// Orders risky items (isSafe == false) before safe ones
class RiskStateComparator : Comparator<ItemPrivacyDetectionModel> {
    override fun compare(o1: ItemPrivacyDetectionModel, o2: ItemPrivacyDetectionModel): Int {
        return compareValues(o1.isSafe, o2.isSafe)
    }
}
