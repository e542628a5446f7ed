/*
 * Query flags for label data; only withInitCheck may be null.
 */
package com.lanmerex.label_manage

data class GetLabelDataRequest(val withInitCheck: Boolean?, val bundleType: Int, val withUnit: Boolean)
