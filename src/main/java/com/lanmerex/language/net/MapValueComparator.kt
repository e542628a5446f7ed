/*
 * Orders map entries by their Long value, ascending; keys play no part.
 */
package com.lanmerex.language.net

import java.util.Comparator

internal class MapValueComparator : Comparator<Map.Entry<String, Long>> {
    override fun compare(o1: Map.Entry<String, Long>, o2: Map.Entry<String, Long>): Int {
        return o1.value.compareTo(o2.value)
    }
}
