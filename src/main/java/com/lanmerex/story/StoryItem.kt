/*
 * Row data naming the dialog whose stories a cell shows.
 */
package com.lanmerex.story

class StoryItem(val dialogId: Long) {
}
