/*
 * Fills the app-name placeholder of a localized text, keeping the text's spans.
 */
package text

import android.text.SpannableStringBuilder
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R

const val APP_NAME_PLACEHOLDER = "{app_name}"

/** The text with every "{app_name}" replaced by the app's name; other text and spans stay. */
fun CharSequence.replacePlaceholder(): CharSequence {
    if (!contains(APP_NAME_PLACEHOLDER)) return this
    val name = LocaleController.getString(R.string.LanmerexAppName)
    val builder = SpannableStringBuilder(this)
    var index = builder.indexOf(APP_NAME_PLACEHOLDER)
    while (index >= 0) {
        builder.replace(index, index + APP_NAME_PLACEHOLDER.length, name)
        index = builder.indexOf(APP_NAME_PLACEHOLDER, index + name.length)
    }
    return builder
}
