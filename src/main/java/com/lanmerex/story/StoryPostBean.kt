/*
 * Empty data type bound to the post-story row.
 */
package com.lanmerex.story

class StoryPostBean {

}
