/*
 * Pairs each named constant with a fixed integer code, UNKOWN being -1.
 */
package com.lanmerex.mydisk

enum class MyDiskFileType(val type: Int) {

    UNKOWN(-1),

    VIDEO(1),

    IMAGE(2),

    FILE(3),

    MUSIC(4),

    LINK(5),
}
