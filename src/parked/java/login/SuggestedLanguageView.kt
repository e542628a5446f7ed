/*
 * Shows a centered line of text with a suggested interface language, and applies that language
 * when the line is tapped. While the view is attached it listens for the global suggestedLangpack
 * and reloadInterface notifications and for the account's configLoaded notification. Every
 * notification except reloadInterface rebuilds a LanguageSuggester, and that suggester's delegate
 * sets the text and the visibility. A tap sets applyingLanguage and disables the view until
 * reloadInterface arrives. Then onLanguageChanged runs and the suggestion is rebuilt on a later
 * frame. Detaching drops the delegate and clears the applying flag, so the next attach starts from
 * scratch.
 */
package login

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import app.account.AccountListener
import app.account.LanguageSuggester
import org.telegram.messenger.LocaleController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.R

class SuggestedLanguageView(
    context: Context,
    private val currentAccount: Int,
    private val onLanguageChanged: Runnable
) : TextView(context), NotificationCenter.NotificationCenterDelegate {
    /**
     * The suggester in use now. It is replaced on every refresh, and onValue ignores callbacks
     * from a suggester that has since been replaced, by comparing identity.
     */
    private var suggester: LanguageSuggester? = null
    /**
     * True from a tap until the next reloadInterface notification. While true, further taps and
     * suggester updates are ignored.
     */
    private var applyingLanguage = false

    init {
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.d14))
        setTextColor(resources.getColor(R.color.windowBackgroundWhiteValueText))
        // Hidden until the delegate reports a non-blank value.
        visibility = GONE
        setOnClickListener {
            val suggestedLocale = suggester?.getSuggestedLocale()
            // isShown is false when this view or any ancestor is not visible, so taps on a hidden
            // suggestion do nothing.
            if (applyingLanguage || suggestedLocale == null || !isShown) {
                return@setOnClickListener
            }
            applyingLanguage = true
            isEnabled = false
            LocaleController.getInstance().applyLanguage(suggestedLocale, true, false, currentAccount)
        }
    }

    private fun updateSuggestion() {
        // Read before the old suggester is replaced, so the new suggestion's language can be
        // compared with it below.
        val previousLangCode = suggester?.getSuggestedLocale()?.langCode
        // Unhooks the old suggester so it can no longer change this view.
        suggester?.setDelegate(null)
        val suggester = LanguageSuggester()
        this.suggester = suggester
        suggester.setDelegate(object : AccountListener {
            override fun getCurrentAccount(): Int {
                return this@SuggestedLanguageView.currentAccount
            }

            override fun onValue(value: String) {
                // Drops values that arrive after detach, values from a suggester that has been
                // replaced, and values that arrive while a language is being applied.
                if (!isAttachedToWindow || this@SuggestedLanguageView.suggester !== suggester || applyingLanguage) {
                    return
                }
                if (text.toString() != value) {
                    text = value
                }
                // A blank suggestion hides the view; any other suggestion shows it.
                visibility = if (value.isBlank()) View.GONE else View.VISIBLE
            }

        })
        suggester.suggestLanguage()
        // Stay visible only while the suggestion keeps the same language
        val suggestedLangCode = suggester.getSuggestedLocale()?.langCode
        // If the suggestion was "de" and is still "de", the view keeps its state. If it changed to
        // "fr", or there is no suggestion, the view is hidden until a later onValue shows it
        // again.
        if (suggestedLangCode == null || suggestedLangCode != previousLangCode) {
            visibility = GONE
        }
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any) {
        // The language switch has finished, so the view takes taps again. The callback and the
        // refresh are posted to run after the current dispatch, and they are skipped if the view
        // was detached in the meantime.
        if (id == NotificationCenter.reloadInterface) {
            applyingLanguage = false
            isEnabled = true
            post {
                if (isAttachedToWindow) {
                    onLanguageChanged.run()
                    updateSuggestion()
                }
            }
            return
        }
        // suggestedLangpack and configLoaded trigger a refresh, but only when no language is being
        // applied.
        if (!applyingLanguage) {
            updateSuggestion()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.suggestedLangpack)
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.reloadInterface)
        // configLoaded comes from the per-account instance, so removeObserver has to use that same
        // instance.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.configLoaded)
        // Asks for the account's remote language list and then refreshes at once from whatever is
        // available now.
        LocaleController.getInstance().loadRemoteLanguages(currentAccount, false)
        updateSuggestion()
    }

    override fun onDetachedFromWindow() {
        // Clearing the delegate keeps pending suggester callbacks from touching the detached view.
        suggester?.setDelegate(null)
        suggester = null
        applyingLanguage = false
        isEnabled = true
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.suggestedLangpack)
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.reloadInterface)
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.configLoaded)
        super.onDetachedFromWindow()
    }
}
