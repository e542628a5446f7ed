/*
 * Shows five playback-speed options and stores the chosen index under "video_speed", defaulting to
 * index 1 (1.0x). The companion caches the index so storage is read once, and saveSpeedIndex
 * writes and posts videoSpeedChange only on a change. A click runs selectSpeed, then
 * saveSpeedIndex, then onPlaybackSpeedChanged with the new multiplier if the index changed, then
 * refreshSelection, which marks the matching option and calls onSpeedChangeListener.
 */
package com.lanmerex.video

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessagesController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.R
import org.telegram.messenger.databinding.ViewVideoSpeedOptionBinding
import skin.support.widget.SkinCompatFrameLayout

class VideoSpeedSettingView(context: Context, attrs: AttributeSet?) : SkinCompatFrameLayout(context, attrs) {

	companion object {
		private var cachedSpeedIndex: Int? = null

		/**
		 * For example, a stored index of 2 gives 1.5x; any index outside 0..4 falls back to 1.0x.
		 */
		fun getSpeedMultiplier(): Float {
			return when (getSavedSpeedIndex()) {
				0 -> 0.75f
				1 -> 1.0f
				2 -> 1.5f
				3 -> 2.0f
				4 -> 3.0f
				else -> 1.0f
			}
		}

		fun getSavedSpeedIndex(): Int {
			return cachedSpeedIndex ?: MessagesController.getGlobalMainSettings().getInt("video_speed", 1).also {
				cachedSpeedIndex = it
			}
		}

		fun saveSpeedIndex(newIndex: Int) {
			val currentIndex = cachedSpeedIndex
			// A null cache means nothing was read yet, so the value is written and announced even
			// if storage already holds it.
			if (currentIndex != null && currentIndex == newIndex) {
				return
			}
			cachedSpeedIndex = newIndex
			MessagesController.getGlobalMainSettings().edit().putInt("video_speed", newIndex).apply()
			NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.videoSpeedChange)
		}
	}

	/**
	 * Inflating with this view as parent attaches the layout's children directly to this frame.
	 */
	private val binding: ViewVideoSpeedOptionBinding =
		ViewVideoSpeedOptionBinding.inflate(LayoutInflater.from(context), this)

	var onPlaybackSpeedChanged: ((Float) -> Unit)? = null

	var onSpeedChangeListener: OnClickListener? = null

	init {
		binding.videoSpeedOpName.setText(LocaleController.getString("VideoSpeedOp", R.string.VideoSpeedOp))
		binding.videoSpeedOp1.setText(LocaleController.getString(R.string.VideoSpeedOp1))
		binding.videoSpeedOp2.setText(LocaleController.getString(R.string.VideoSpeedOp2))
		binding.videoSpeedOp3.setText(LocaleController.getString(R.string.VideoSpeedOp3))
		binding.videoSpeedOp4.setText(LocaleController.getString(R.string.VideoSpeedOp4))
		binding.videoSpeedOp5.setText(LocaleController.getString(R.string.VideoSpeedOp5))

		// Option view n maps to index n-1, so videoSpeedOp3 selects index 2 (1.5x).
		binding.videoSpeedOp1.setOnClickListener { onSpeedOption0Clicked(it) }
		binding.videoSpeedOp2.setOnClickListener { onSpeedOption1Clicked(it) }
		binding.videoSpeedOp3.setOnClickListener { onSpeedOption2Clicked(it) }
		binding.videoSpeedOp4.setOnClickListener { onSpeedOption3Clicked(it) }
		binding.videoSpeedOp5.setOnClickListener { onSpeedOption4Clicked(it) }
		// No listener call during construction; only the highlight is set.
		refreshSelection(false)
	}

	private fun onSpeedOption0Clicked(@Suppress("unused") view: View) {
		selectSpeed(0)
	}

	private fun onSpeedOption1Clicked(@Suppress("unused") view: View) {
		selectSpeed(1)
	}

	private fun onSpeedOption2Clicked(@Suppress("unused") view: View) {
		selectSpeed(2)
	}

	private fun onSpeedOption3Clicked(@Suppress("unused") view: View) {
		selectSpeed(3)
	}

	private fun onSpeedOption4Clicked(@Suppress("unused") view: View) {
		selectSpeed(4)
	}

	private fun selectSpeed(index: Int) {
		// Read before saving so the speed callback fires only on a real change; picking the
		// current option still refreshes and calls onSpeedChangeListener.
		val oldIndex = getSavedSpeedIndex()
		saveSpeedIndex(index)
		if (oldIndex != index) {
			onPlaybackSpeedChanged?.invoke(getSpeedMultiplier())
		}
		refreshSelection()
	}

	private fun refreshSelection(performCallback: Boolean = true) {
		// At most one option is selected; a stored index outside 0..4 leaves all of them
		// unselected.
		val index = getSavedSpeedIndex()
		binding.videoSpeedOp1.isSelected = index == 0
		binding.videoSpeedOp2.isSelected = index == 1
		binding.videoSpeedOp3.isSelected = index == 2
		binding.videoSpeedOp4.isSelected = index == 3
		binding.videoSpeedOp5.isSelected = index == 4
		if (performCallback) {
			onSpeedChangeListener?.onClick(this)
		}
	}

	/**
	 * Sets the speed callback in listener form (HorizontalVideoMenu); same as assigning
	 * onPlaybackSpeedChanged.
	 */
	fun setOnPlaybackSpeedChanged(listener: app.playback.OnPlaybackSpeedChangedListener) {
		onPlaybackSpeedChanged = listener::onPlaybackSpeedChanged
	}
}
