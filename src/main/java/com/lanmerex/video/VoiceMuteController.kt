/*
 * Holds the session mute flag for voice playback plus a cached copy of the stored "mute" setting,
 * which defaults to true. The lazy singleton registers with ForegroundDetector, creating one if
 * none exists, and seeds muted from storage. setMuted changes only the session flag unless save is
 * true, which writes through setMuteSetting and posts voiceMuteChange.
 */
package com.lanmerex.video

import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.MessagesController
import org.telegram.messenger.NotificationCenter
import org.telegram.ui.Components.ForegroundDetector

class VoiceMuteController : ForegroundDetector.Listener {

	private var foreground = true

	private var muted: Boolean

	companion object {

		val instance: VoiceMuteController by lazy { VoiceMuteController() }

		private var cachedMute: Boolean? = null

		fun loadMuteSetting(): Boolean {
			// Storage is read once; later calls return the cache.
			return cachedMute ?: MessagesController.getGlobalMainSettings().getBoolean("mute", true).also {
				cachedMute = it
			}
		}

		fun setMuteSetting(mute: Boolean) {
			// Skips the write and the notification when the value is unchanged; a null cache never
			// matches, so the first call always writes.
			if (cachedMute == mute) {
				return
			}
			cachedMute = mute
			MessagesController.getGlobalMainSettings().edit().putBoolean("mute", mute).apply()
			NotificationCenter.getGlobalInstance()
				.postNotificationName(NotificationCenter.voiceMuteChange)
		}
	}

	init {
		(ForegroundDetector.getInstance() ?: ForegroundDetector(ApplicationLoader.applicationLoaderInstance)).addListener(
			this
		)
		muted = loadMuteSetting()
	}

	fun setForeground(foreground: Boolean) {
		this.foreground = foreground
	}

	fun isForeground(): Boolean {
		return foreground
	}

	fun isMuted(forceSettings: Boolean = false): Boolean {
		return if (forceSettings) {
			loadMuteSetting()
		} else {
			muted
		}
	}

	fun setMuted(muted: Boolean, save: Boolean = false) {
		this.muted = muted
		if (save) {
			setMuteSetting(muted)
		}
	}

	override fun onBecameForeground() {
	}

	/**
	 * Only going to the background is tracked here; the flag returns to true only through
	 * setForeground.
	 */
	override fun onBecameBackground() {
		foreground = false
	}
}
