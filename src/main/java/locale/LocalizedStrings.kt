/*
 * A string resource in the app's chosen language (LocaleController), read through a context as the
 * recent chats settings do.
 */
package locale

import android.content.Context
import org.telegram.messenger.LocaleController

fun Context?.getLocalizedString(resId: Int): String = LocaleController.getString(resId)
