/*
 * Reading a string attribute of a styled view (TextIconCell): a string resource reference goes
 * through LocaleController so the row follows the app language; a literal value is returned as is.
 */
package resources

import android.content.res.TypedArray
import org.telegram.messenger.LocaleController

fun TypedArray.getStringFromArray(index: Int): String? {
    val resId = getResourceId(index, 0)
    return if (resId != 0) LocaleController.getString(resId) else getString(index)
}
