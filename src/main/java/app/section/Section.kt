/*
 * One section of a sectioned list (the contacts tab's labels page: a label with its chats): its
 * rows are the subclass's own (getLocalCount, getLocalItem). sectionId orders the sections;
 * bypassCollapsed says the section shows its rows even while collapsed.
 */
package app.section

abstract class Section(val sectionId: Int, val bypassCollapsed: Boolean = false) {
    abstract fun getLocalCount(): Int

    abstract fun getLocalItem(index: Int): Any
}
