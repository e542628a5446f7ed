/*
 * An exception carrying the fixed message "no content".
 */
package com.lanmerex.widget

class NoResultCallback : Exception("no content")
