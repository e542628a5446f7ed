/*
 * Label picker for one or more units, built on BriveBexFragment with dragging turned off and a
 * SelectableLabelAdapter. When exactly one unit is given, its bundleId is preselected before the
 * base initData runs. On save, the selected id and the adapter's list go to the view model along
 * with every unit.
 */
package com.lanmerex.label_manage

import app.labels.ChatActions as BundleType
import com.lanmerex.label_manage.PersonalBriveBexAdapter as SelectableLabelAdapter

class PersonalBriveBexFragment(
    val unitEntityList: MutableList<Unit>,
    private val bundleType: BundleType,
) : BriveBexFragment(bundleType) {
    private var labelAdapter: SelectableLabelAdapter = SelectableLabelAdapter()

    override fun isDragEnabled(): Boolean {
        return false
    }

    override fun getLabelAdapter(): LabelAdapter {
        return labelAdapter
    }

    override fun saveLabels() {
        val selectedId = labelAdapter.curSelectBundleId
        viewModel.moveUnitsToBundle(unitEntityList, selectedId, labelAdapter.getData())
    }

    override fun initData() {
        if (unitEntityList.size == 1){
            labelAdapter.curSelectBundleId = unitEntityList[0].bundleId
            viewModel.setSelectedIndex(unitEntityList[0].bundleId)
        }
        super.initData()
    }


}
