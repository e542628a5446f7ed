/*
 * Shows one row of a music list: it inflates ViewMusicCellBinding into itself and exposes setters
 * that the owner calls for each row. bind fills the avatar, the title and an optional description.
 * updateState switches between a selection mode, which shows the check box, and a normal mode,
 * which shows the add button and, when liked, the like button. setLikeStatue picks the like icon
 * and its tint. Clicks on the add and like buttons go to listeners the caller passes in.
 */
package app.music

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

    private val binding = ViewMusicCellBinding.inflate(LayoutInflater.from(context), this)

    init {
        binding.musicCheck.setDrawBackgroundAsArc(14)
        binding.musicCheck.setColor(
            Theme.key_radioBackgroundChecked,
            Theme.key_radioBackgroundChecked,
            Theme.key_windowBackgroundWhite
        )
    }

    fun bindFileInfo(info: FileInfo?) {
        binding.musicAvatar.setFileInfo(info)
    }

    fun updateState(select: Boolean, like: Boolean, selectState: Boolean, animated: Boolean) {
        // In selection mode the add button is INVISIBLE, so it keeps its layout space, while like
        // is GONE; selectState matters only in this mode and like only outside it.
        if (select) {
            binding.musicAdd.visibility = View.INVISIBLE
            binding.musicLike.visibility = View.GONE
            binding.musicCheck.visibility = View.VISIBLE
            binding.musicCheck.setChecked(selectState, animated)
        } else {
            binding.musicAdd.visibility = View.VISIBLE
            binding.musicLike.visibility = if (like) View.VISIBLE else View.GONE
            binding.musicCheck.visibility = View.GONE
        }
    }


    fun bind(info: FileInfo?, title: CharSequence?, desc: CharSequence?) {
        binding.musicAvatar.setFileInfo(info)
        binding.musicTitle.text = title

        // A null or empty desc hides the view without clearing its text.
        if (desc.isNullOrEmpty()) {
            binding.musicDesc.visibility = View.GONE
        } else {
            binding.musicDesc.visibility = View.VISIBLE
            binding.musicDesc.text = desc
        }
    }

    fun setCheckThumbInMessage(visible: Boolean) {
        binding.musicAvatar.setCheckThumbInMessage(visible)
    }

    fun setLikeStatue(like: Boolean) {
        if (like) {
            binding.musicLike.setImageResource(R.drawable.ic_like)
            // Clears the grey filter the unliked branch sets, since the same ImageView shows both
            // states.
            binding.musicLike.colorFilter = null
        } else {
            binding.musicLike.setImageResource(R.drawable.ic_unlike)
            // SRC_IN paints the unliked icon's opaque pixels in the theme grey colour.
            binding.musicLike.setColorFilter(
                PorterDuffColorFilter(
                    ContextCompat.getColor(context, R.color.windowBackgroundWhiteGrayIcon),
                    PorterDuff.Mode.SRC_IN
                )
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
