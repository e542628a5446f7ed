/*
 * A list cell for one music entry that inflates its layout into itself and exposes setters for the
 * avatar, title, optional description, like icon and action buttons. Callers bind content with
 * bindMusic or bindFileInfo, then call updateActionState to switch between check mode, where only
 * the check box shows, and normal mode, where the add button and, when enabled, the like button
 * show. setLikeStatue and the click-listener setters act on those same child views on their own.
 */
package app.music.dialog

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View

import androidx.core.content.ContextCompat

import com.lanmerex.mydisk.FileInfo

import org.telegram.messenger.R
import org.telegram.messenger.databinding.ViewMusicCellBinding
import org.telegram.ui.ActionBar.Theme

import skin.support.widget.SkinCompatFrameLayout

class MusicCellView(context: Context) : SkinCompatFrameLayout(context) {
    /**
     * Passing this cell as the parent attaches the inflated views directly to it, so the binding's
     * views are children of this frame.
     */
    val binding = ViewMusicCellBinding.inflate(LayoutInflater.from(context), this)
    init {
        binding.musicCheck.setDrawBackgroundAsArc(14)
        binding.musicCheck.setColor(Theme.key_radioBackgroundChecked, Theme.key_radioBackgroundChecked, Theme.key_windowBackgroundWhite)
    }

    fun bindFileInfo(fileInfo: FileInfo?) {
        binding.musicAvatar.fileInfo = fileInfo
    }

    fun updateActionState(isCheckMode: Boolean, isEnabled: Boolean, selected: Boolean, anim: Boolean) {
        if (isCheckMode) {
            // INVISIBLE rather than GONE keeps the add button's space, so the row does not shift
            // when the mode is toggled.
            binding.musicAdd.visibility  = View.INVISIBLE
            binding.musicLike.visibility = View.GONE
            binding.musicCheck.visibility = View.VISIBLE
            // anim is passed straight to the check box, so callers decide whether the change is
            // animated.
            binding.musicCheck.setChecked(selected, anim)
        } else {
            binding.musicAdd.visibility  = View.VISIBLE
            binding.musicLike.visibility  = if (isEnabled) View.VISIBLE else View.GONE
            binding.musicCheck.visibility = View.GONE
        }
    }

    fun bindMusic(fileInfo: FileInfo?, title: CharSequence?, desc: CharSequence?) {
        binding.musicAvatar.fileInfo = fileInfo
        binding.musicTitle.text = title

        // Null and empty descriptions both hide the line, leaving the title on its own.
        if (desc.isNullOrEmpty()) {
            binding.musicDesc.visibility = View.GONE
        } else {
            binding.musicDesc.visibility = View.VISIBLE
            binding.musicDesc.text = desc
        }
    }

    fun setCheckThumbInMessage(checkMessage: Boolean) {
        binding.musicAvatar.checkThumbInMessage = checkMessage
    }

    fun setLikeStatue(isLike: Boolean) {
        // The liked icon keeps its own colours. The unliked icon is tinted with SRC_IN, which
        // recolours every opaque pixel with the gray icon colour and keeps its alpha.
        if (isLike) {
            binding.musicLike.setImageResource(R.drawable.ic_like)
            binding.musicLike.colorFilter = null
        } else {
            binding.musicLike.setImageResource(R.drawable.ic_unlike)
            binding.musicLike.colorFilter = PorterDuffColorFilter(
                ContextCompat.getColor(context, R.color.windowBackgroundWhiteGrayIcon),
                PorterDuff.Mode.SRC_IN
            )
        }
    }

    fun setOnAddClickListener(clickListener: OnClickListener) {
        binding.musicAdd.setOnClickListener(clickListener)
    }

    fun setOnLikeClickListener(lickClickListener: OnClickListener) {
        binding.musicLike.setOnClickListener(lickClickListener)
    }
}
