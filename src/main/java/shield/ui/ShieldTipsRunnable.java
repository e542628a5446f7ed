/*
 * Shows a global bulletin with the shield tips icon and a localized message formatted with the
 * listener's tag, using the listener's view to get the context.
 */
package shield.ui;

import androidx.core.content.ContextCompat;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.Components.BulletinFactory;

class ShieldTipsRunnable implements Runnable {
    final ShieldSubmitAnimationListener listener;

    ShieldTipsRunnable(ShieldSubmitAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        var factory = BulletinFactory.global();
        // With no global factory available, the tip is skipped and nothing is shown.
        if (factory == null) {
            return;
        }
        var icon = ContextCompat.getDrawable(listener.view.getContext(), R.drawable.ic_shield_word_tips);
        factory.createSimpleBulletin(icon, LocaleController.formatString("LanmerexShieldTips", R.string.LanmerexShieldTips, listener.tag)).show();
    }
}
