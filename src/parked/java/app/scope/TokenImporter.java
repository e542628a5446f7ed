/*
 * Static helpers that turn a contact token or a username into a user and hand a no-paid-messages
 * token to a TokenImportHost, plus a theme refresh across the host's navigation layouts. Both
 * lookup entry points start the optional progress. Every branch then either ends it or passes it
 * to host.importNoPaidMessagesToken. importNoPaidToken takes those same arguments, sends the
 * import request, ends the progress and calls host.openNoPaidMessagesChat with any error.
 * openNoPaidChatWithUser presents the chat and then shows the outcome as a bulletin.
 */
package app.scope;

import android.os.Bundle;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserObject;
import org.telegram.messenger.browser.Browser;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBarLayout;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.INavigationLayout;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.Components.BulletinFactory;

public abstract class TokenImporter {

    public static void refreshThemeColors(TokenImportHost host) {
        INavigationLayout actionBarLayout = host.getActionBarLayout();
        INavigationLayout layersActionBarLayout = host.getLayersActionBarLayout();
        INavigationLayout rightActionBarLayout = host.getRightActionBarLayout();

        // Any of the three may be null or a different INavigationLayout; instanceof is false for
        // those, so they are skipped.
        INavigationLayout[] navigationLayouts = new INavigationLayout[]{actionBarLayout, layersActionBarLayout, rightActionBarLayout};

        for (INavigationLayout navigationLayout : navigationLayouts) {
            if (navigationLayout instanceof ActionBarLayout) {
                ((ActionBarLayout) navigationLayout).notifyFragmentsThemeColorsChanged();
            }
        }
    }

    public static void importContactToken(TokenImportHost host, int account, String contactToken, String noPaidMessagesToken, Browser.Progress progress) {
        if (progress != null) progress.init();
        MessagesController messagesController = MessagesController.getInstance(account);

        TLRPC.TL_contacts_importContactToken req = new TLRPC.TL_contacts_importContactToken();
        req.token = contactToken;
        ConnectionsManager.getInstance(account).sendRequest(req, (response, error) -> {
            // The network callback is moved to the UI thread because it touches fragments and
            // bulletins.
            AndroidUtilities.runOnUIThread(() -> {
                // Anything other than a User, including the null response on error, counts as
                // failure. It shows NoUsernameFound on the top fragment when one exists.
                if (!(response instanceof TLRPC.User)) {
                    if (progress != null) progress.end();
                    FileLog.e("cant import contact token, err=" + (error != null ? error.text : null));
                    BaseFragment lastFragment = host.getLastFragment();
                    if (lastFragment != null) {
                        BulletinFactory.of(lastFragment).createErrorBulletin(
                            LocaleController.getString(R.string.NoUsernameFound)).show();
                    }
                    return;
                }

                TLRPC.User user = (TLRPC.User) response;
                // The returned user is stored in MessagesController before either branch uses it.
                messagesController.putUser(user, false);

                // A token that resolves to this account's own user skips the import and just opens
                // the chat with a null error.
                if (UserObject.isUserSelf(user)) {
                    if (progress != null) progress.end();
                    host.openNoPaidMessagesChat(account, user.id, null);
                } else {
                    host.importNoPaidMessagesToken(account, user, noPaidMessagesToken, progress);
                }
            });
        });
    }

    public static void resolveUsernameToken(TokenImportHost host, int account, String username, String token, Browser.Progress progress) {
        if (progress != null) progress.init();
        final MessagesController controller = MessagesController.getInstance(account);
        controller.getUserNameResolver().resolve(username, null, peerId -> {
            TLRPC.User user = null;
            // Only a positive id other than Long.MAX_VALUE is looked up as a user; anything else
            // leaves user null.
            if (peerId != null && peerId > 0 && peerId != Long.MAX_VALUE)
                user = controller.getUser(peerId);

            // There are three outcomes. Another user gets the token imported while the progress
            // keeps running, the own user opens the chat directly, and a missing user shows an
            // error bulletin.
            if (user != null && !UserObject.isUserSelf(user)) {
                host.importNoPaidMessagesToken(account, user, token, progress);
            } else {
                if (progress != null) progress.end();

                if (user != null) {
                    host.openNoPaidMessagesChat(account, user.id, null);
                } else {
                    BaseFragment lastFragment = host.getLastFragment();
                    if (lastFragment != null) {
                        BulletinFactory.of(lastFragment).createErrorBulletin(
                            LocaleController.getString(R.string.NoUsernameFound)).show();
                    }
                }
            }
        });
    }

    public static void openNoPaidChatWithUser(TokenImportHost host, int currentAccount, long did, TLRPC.TL_error error) {
        Bundle args = new Bundle();
        args.putLong("user_id", did);
        // The chat is presented first so the delayed bulletin can attach to its fragment.
        ChatActivity chatActivity = new ChatActivity(args);
        chatActivity.setCurrentAccount(currentAccount);
        host.presentFragment(chatActivity);

        // The user is read now, before the delay, from the MessagesController cache.
        TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(did);
        // The bulletin shows 300 ms after the chat is presented. An error shows the server error,
        // another user shows a confirmation with their first name, and the own user or an unknown
        // user shows nothing.
        AndroidUtilities.runOnUIThread(() -> {
            if (error != null) {
                BulletinFactory.of(chatActivity).showForError(error);
            } else if (user != null && !UserObject.isUserSelf(user)) {
                BulletinFactory.of(chatActivity)
                    .createSimpleBulletin(
                        R.raw.contact_check,
                        AndroidUtilities.replaceTags(LocaleController.formatString(
                            R.string.NoPaidMessagesTokenImported,
                            UserObject.getFirstName(user))
                        )
                    )
                    .show();
            }
        }, 300);
    }

    public static void importNoPaidToken(TokenImportHost host, int account, TLRPC.User user, String noPaidToken, Browser.Progress progress) {
        MessagesController controller = MessagesController.getInstance(account);

        TLRPC.TL_contacts_importNoPaidMessagesToken req = new TLRPC.TL_contacts_importNoPaidMessagesToken();
        req.user_id = controller.getInputUser(user);
        req.token = noPaidToken;
        // Passing AndroidUtilities::runOnUIThread makes the callback, and with it the progress end
        // and chat opening, run on the UI thread.
        ConnectionsManager.getInstance(account).sendRequestTyped(req, AndroidUtilities::runOnUIThread, (u, e) -> {
            if (progress != null) progress.end();

            // On success the updated user is stored and its full profile reloaded. The chat opens
            // either way, and e carries any failure through to the bulletin.
            if (u != null) {
                controller.putUser(u, false);
                controller.loadFullUser(u, 0, true);
            }

            host.openNoPaidMessagesChat(account, user.id, e);
        });
    }
}
