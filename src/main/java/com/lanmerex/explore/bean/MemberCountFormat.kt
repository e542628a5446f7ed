/*
 * The member count an explore search result shows, in short form (12500 gives "12K"), the same text
 * as SessionSt.formatMemberCount.
 */
package com.lanmerex.explore.bean

import app.session.formatMemberCount

fun memberCntValueFormat(session: SessionSt): String = session.formatMemberCount()
