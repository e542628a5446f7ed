/*
 * Shows on a player's cloud-drive button whether its video is already saved there: the filled icon
 * when saved, the outline otherwise; in the landscape layout the icon is drawn white.
 */
package pikpakbtn

import android.graphics.Color
import android.graphics.PorterDuff
import android.widget.ImageView
import org.telegram.messenger.R

object EvravioButtonState {
    @JvmStatic
    fun update(button: ImageView?, saved: Boolean, horizontal: Boolean) {
        button ?: return
        button.isSelected = saved
        button.setImageResource(if (saved) R.drawable.ic_evravio_saved else R.drawable.ic_evravio_save)
        if (horizontal) {
            button.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        } else {
            button.clearColorFilter()
        }
    }
}
