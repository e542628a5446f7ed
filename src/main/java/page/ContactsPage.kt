/*
 * A page of the contacts tab's pager. The tab asks the page shown to reload its rows each time the
 * tab resumes (force: reload even when the page thinks its data is fresh).
 */
package page

interface ContactsPage {
    fun refresh(force: Boolean)
}
