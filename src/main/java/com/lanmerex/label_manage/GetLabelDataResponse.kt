/*
 * Both lists default to ListUtils.emptyList() when omitted, but an explicit null is still
 * accepted.
 */
package com.lanmerex.label_manage

import util.ListUtils

data class GetLabelDataResponse(val bundleList: List<Bundle>? = ListUtils.emptyList(), val unitList: List<Unit>? = ListUtils.emptyList())
