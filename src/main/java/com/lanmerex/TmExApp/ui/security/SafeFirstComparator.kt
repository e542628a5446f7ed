/*
 * Negates isSafe before comparing, so safe items become false and lead; items with equal state
 * tie.
 */
package com.lanmerex.TmExApp.ui.security

import app.privacy.ItemPrivacyDetectionModel

class SafeFirstComparator : Comparator<ItemPrivacyDetectionModel> {
    override fun compare(o1: ItemPrivacyDetectionModel, o2: ItemPrivacyDetectionModel): Int {
        return compareValues(!o1.isSafe, !o2.isSafe)
    }
}
