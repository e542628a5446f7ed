/*
 * Extension helpers on SessionSt read its member count and verified flag, and turn the count into
 * short text.
 */
package app.session

import com.lanmerex.explore.bean.SessionSt

fun SessionSt.memberCount(): Int {
    return memberCnt
}

fun SessionSt.formatMemberCount(): String {
    val count = memberCount()
    return when {
        count < 0 -> "0"
        count < 1000 -> count.toString()
        // Division truncates, so 1,999 gives "1K" and 999,999 gives "999K".
        count < 1_000_000 -> "${count / 1000}K"
        count < 1_000_000_000 -> "${count / 1_000_000}M"
        else -> "${count / 1_000_000_000}B"
    }
}

fun SessionSt.isVerified(): Boolean {
    return verified
}
