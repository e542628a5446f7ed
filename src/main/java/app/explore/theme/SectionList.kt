/*
 * Holds the integer section ids 0 to 3 in a NotifyingList that an adapter can attach to, and drops
 * id 0 when no header is wanted.
 */
package app.explore.theme

import com.lanmerex.TmExApp.adapter.MultiTypeAdapter
import com.lanmerex.TmExApp.adapter.NotifyingList

class SectionList(withHeader:Boolean) {
    companion object

    private val sectionAdapter = NotifyingList<Any?>()

    init {
        fillSections(withHeader)
    }

    fun getSectionAt(index:Int):Int{
        if (index in sectionAdapter.indices){
            return  (sectionAdapter[index] as Number).toInt()
        }
        return -1
    }

    fun setAdapter(adapter:MultiTypeAdapter){
        sectionAdapter.attach(adapter)
    }

    fun fillSections(withHeader:Boolean){
        val sections = arrayListOf(0,1,2,3)
        if (!withHeader){
            // Without a header, index 0 then yields section 1 and there are only three positions.
            sections.removeAt(0)
        }
        sectionAdapter.replaceData(sections)
    }
}
