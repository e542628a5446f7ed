package org.telegram.ui.Components;

import android.content.Context;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.ThemeDescription;

import java.util.ArrayList;

/**
 * A group's or channel's permanent invite link: shown (asked from the server with
 * messages.exportChatInvite when the chat's full info holds none), copied, shared, or revoked
 * after a confirmation, which puts the new link in its place.
 */
public class PermanentLinkBottomSheet extends BottomSheet {

    final TLRPC.ChatFull info;
    final long chatId;
    final BaseFragment fragment;
    final LinkActionView linkActionView;

    public PermanentLinkBottomSheet(Context context, boolean needFocus, BaseFragment fragment, TLRPC.ChatFull info, long chatId, boolean isChannel) {
        super(context, needFocus, fragment == null ? null : fragment.getResourceProvider());
        this.info = info;
        this.chatId = chatId;
        this.fragment = fragment;
        linkActionView = new LinkActionView(context, fragment, fragment == null ? null : fragment.getResourceProvider());
        linkActionView.setDelegate(new PermanentLinkActionDelegate(this));
        setCustomView(linkActionView);
        setTitle(LocaleController.getString(R.string.InviteLink));
        if (info != null && info.exported_invite != null) {
            linkActionView.setLink(info.exported_invite.link);
        } else {
            exportLink(false);
        }
    }

    /** messages.exportChatInvite for the chat (revoke: the old permanent link stops working). */
    void exportLink(boolean revoke) {
        TLRPC.TL_messages_exportChatInvite req = new TLRPC.TL_messages_exportChatInvite();
        req.legacy_revoke_permanent = revoke;
        req.peer = MessagesController.getInstance(currentAccount).getInputPeer(-chatId);
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (response instanceof TLRPC.ExportedChatInvite) {
                TLRPC.ExportedChatInvite invite = (TLRPC.ExportedChatInvite) response;
                if (info != null) {
                    info.exported_invite = invite;
                }
                linkActionView.setLink(invite.link);
            } else if (error != null && fragment != null) {
                BulletinFactory.of(fragment).showForError(error);
            }
        }));
    }

    /** Revoke, after "are you sure": the server makes a new permanent link and the sheet shows it. */
    public static void revokePermanentLink(PermanentLinkBottomSheet sheet) {
        AlertDialog.Builder builder = new AlertDialog.Builder(sheet.getContext());
        builder.setTitle(LocaleController.getString(R.string.RevokeLink));
        builder.setMessage(LocaleController.getString(R.string.RevokeAlert));
        builder.setPositiveButton(LocaleController.getString(R.string.RevokeButton), (d, w) -> sheet.exportLink(true));
        builder.setNegativeButton(LocaleController.getString(R.string.Cancel), null);
        builder.show();
    }

    /** The theme changed: the link view takes the new colours. */
    public static void updateThemeColors(PermanentLinkBottomSheet sheet) {
        sheet.linkActionView.updateColors();
    }

    public ArrayList<ThemeDescription> getThemeDescriptions() {
        ArrayList<ThemeDescription> descriptions = new ArrayList<>();
        descriptions.add(new ThemeDescription(null, 0, null, null, null, new PermanentLinkThemeDelegate(this), org.telegram.ui.ActionBar.Theme.key_windowBackgroundWhiteBlackText));
        return descriptions;
    }
}
