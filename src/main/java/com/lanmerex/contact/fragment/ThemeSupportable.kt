/*
 * Lets a page add its theme descriptions to a shared list.
 */
package com.lanmerex.contact.fragment

import java.util.ArrayList
import org.telegram.ui.ActionBar.ThemeDescription

interface ThemeSupportable {

    fun addThemeDescription(value: ArrayList<ThemeDescription>)
}
