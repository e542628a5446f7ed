/*
 * Maps the bits from filterFlags() to a CaptionInfo pair, checking flags 1, 8, 2 and 4 in that
 * order so the first one set wins. For example, flags 6 yields CaptionInfo(300, 1800).
 */
package app.schedule

import app.caption.CaptionInfo

fun SettingsProvider.delayRangeOf(): CaptionInfo {
    val config = filterFlags()
    return when {
        hasFlag(config, 1) -> CaptionInfo(0, 60)
        hasFlag(config, 8) -> CaptionInfo(60, 300)
        hasFlag(config, 2) -> CaptionInfo(300, 1800)
        hasFlag(config, 4) -> CaptionInfo(1800, Int.MAX_VALUE)
        else -> CaptionInfo(0, Int.MAX_VALUE)
    }
}

fun SettingsProvider.hasFlag(flags: Int, flag: Int): Boolean = flags and flag != 0
