/*
 * An image view that takes part in re-skinning: applySkin reloads its skin-bound background, and
 * subclasses re-read their own colours in their override. setTinySource tints the image itself.
 */
package skin.widget

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import skin.support.widget.SkinCompatImageView

open class IconView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : SkinCompatImageView(context, attrs, defStyleAttr), SkinSupportable {

    /** Tints the shown image with color (its shape kept, SRC_IN). */
    fun setTinySource(color: Int) {
        setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    override fun applySkin() {
        super.applySkin()
    }
}
