/*
 * The players' cloud-drive (evravio) button as an extension: the same update as
 * AppUtils.updateEvravioButton (enabled once the video may be saved, spinning while it may not).
 */
package utils

import android.widget.ImageView
import app.common.AppUtils

fun ImageView.updatePikpakButton(enable: Boolean, isPhotoViewer: Boolean) {
    AppUtils.updateEvravioButton(this, enable, isPhotoViewer)
}
