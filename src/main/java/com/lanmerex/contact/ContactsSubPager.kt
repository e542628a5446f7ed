/*
 * Lets a contacts page react to a select toggle from its host.
 */
package com.lanmerex.contact

interface ContactsSubPager {
    fun checkSelectVersion(select: Boolean)
}
