/*
 * Provides an activity that closes as soon as it is created, plus a shared debug flag and a
 * theme-switching runnable. The activity lazily creates and caches its AppCompat delegate through
 * SkinAppCompatDelegateImpl. The companion runnable works out a target theme from saved
 * preferences and the active theme, and posts it through NotificationCenter. While isDebug() is
 * true, the runnable reschedules itself.
 */
package com.lanmerex.debug

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.SkinAppCompatDelegateImpl
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.NotificationCenter
import org.telegram.ui.ActionBar.Theme

class DebugActivity : AppCompatActivity() {
    private lateinit var delegate:AppCompatDelegate

    /**
     * The isInitialized check creates the delegate on the first call, which may come from
     * AppCompatActivity's own setup, and then returns the same instance.
     */
    override fun getDelegate(): AppCompatDelegate {
        if (!::delegate.isInitialized){
            delegate = SkinAppCompatDelegateImpl.get(this, this)
        }
        return delegate
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Calling finish() straight after super.onCreate makes the activity close without ever
        // showing content.
        finish()
    }

    companion object {
        private var debugEnabled = false

        fun isDebug():Boolean{
            return debugEnabled
        }

        // Switches between the day theme and the last dark theme, repeating every 10 seconds while debugging
        private val themeRefresher = object :Runnable{
            override fun run() {
                val preferences = ApplicationLoader.applicationContext.getSharedPreferences("themeconfig", Activity.MODE_PRIVATE)
                var lastDarkTheme = preferences.getString("lastDarkTheme", "Dark Blue")

                // Falls back to "Dark Blue" when the stored name resolves to no theme or to a
                // theme that is not dark.
                if ((Theme.getTheme(lastDarkTheme) == null || !Theme.getTheme(lastDarkTheme).isDark)) {
                    lastDarkTheme = "Dark Blue"
                }

                val activeTheme = Theme.getActiveTheme()

                // For example, a stored "Arctic Blue" while the active theme is light becomes
                // "Dark Blue".
                val currentTheme = if ("Arctic Blue" == lastDarkTheme && !activeTheme.isDark) {
                    "Dark Blue"
                } else {
                    lastDarkTheme
                }

                // This alternates the two themes: from "Arctic Blue" it moves to the dark choice,
                // and from any other theme it moves to "Arctic Blue".
                val finalNewTheme =  if ("Arctic Blue" == activeTheme.key) {
                    Theme.getTheme(currentTheme)
                } else {
                    Theme.getTheme("Arctic Blue")
                }

                // Listeners for needSetDayNightTheme receive the chosen theme together with false
                // and -1 and apply it.
                NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.needSetDayNightTheme, finalNewTheme, false, -1)

                // The runnable reposts itself every 10000 ms only while debugging is on, so
                // clearing the flag ends the cycle after the current run.
                if (isDebug()) {
                    AndroidUtilities.runOnUIThread(this,10000L)
                }
            }
        }
    }
}
