/*
 * A video's frame size in pixels; 0x0 while the player knows no size yet.
 */
package com.lanmerex.player

data class VideoSize(val width: Int, val height: Int)
