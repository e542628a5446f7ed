/*
 * The label an explore session's avatar shows in its bottom bar: the member count in short form
 * (1204 members give "1.2K"), through LocaleController.formatShortNumber.
 */
package label

import com.lanmerex.explore.bean.SessionSt
import org.telegram.messenger.LocaleController

object SessionLabels {
    @JvmStatic
    fun getLabel(session: SessionSt): CharSequence =
        LocaleController.formatShortNumber(session.memberCnt.toLong(), null)
}
