/*
 * Base of the option panels that a bottom sheet shows (VideoOptionsView): a skinnable frame created
 * in code, into which the panel inflates its rows.
 */
package skin.widget

import android.content.Context
import skin.support.widget.SkinCompatFrameLayout

open class OptionView(context: Context) : SkinCompatFrameLayout(context)
