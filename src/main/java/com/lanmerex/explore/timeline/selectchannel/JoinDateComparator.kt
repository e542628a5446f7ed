/*
 * Sorts channels by joinDate descending: the arguments to compareValues are swapped, so larger
 * dates come first.
 */
package com.lanmerex.explore.timeline.selectchannel

import com.lanmerex.explore.bean.ChannelData
import java.util.Comparator

class JoinDateComparator : Comparator<ChannelData> {
    override fun compare(data: ChannelData, data1: ChannelData): Int {
        return compareValues(data1.joinDate, data.joinDate)
    }
}
