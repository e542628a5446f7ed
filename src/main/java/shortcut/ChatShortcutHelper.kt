package shortcut

import org.telegram.messenger.LocaleController
import org.telegram.messenger.MediaDataController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.Components.BulletinFactory

/** A chat's shortcut on the home screen, from its header menu. */
class ChatShortcutHelper {
    companion object {
        /** Puts the chat dialogId on the home screen and says so in the fragment. */
        fun createShortcut(fragment: BaseFragment, dialogId: Long) {
            MediaDataController.getInstance(fragment.currentAccount)
                .installShortcut(dialogId, MediaDataController.SHORTCUT_TYPE_USER_OR_CHAT)
            if (fragment.getFragmentView() != null) {
                BulletinFactory.of(fragment).createSimpleBulletin(0, LocaleController.getString(R.string.ShortcutAdded)).show()
            }
        }
    }
}
