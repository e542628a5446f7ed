/*
 * The account's active sessions (account.getAuthorizations): this device first, then the other
 * devices signed in, each of which can be terminated (account.resetAuthorization), or all of them
 * at once (auth.resetAuthorizations). Other screens create it ahead of time and call loadSessions
 * to show the session count before it is opened; the delegate hears when a load has finished.
 */
package org.telegram.ui;

import android.view.View;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.BulletinFactory;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;

import java.util.ArrayList;

public class SessionsActivity extends UniversalFragment {

    public interface Delegate {
        void sessionsLoaded();
    }

    private static final int ID_TERMINATE_ALL = 1;
    private static final int ID_CURRENT = 2;
    /** Rows of other sessions use ID_SESSION + their index in sessions. */
    private static final int ID_SESSION = 100;

    /** Sessions of the account, this device included; 0 before the first load. */
    public int sessionsCount;

    private final int currentType;
    private TLRPC.TL_authorization currentSession;
    private final ArrayList<TLRPC.TL_authorization> sessions = new ArrayList<>();
    private boolean loading;
    private Delegate delegate;

    /** @param type 0 for the devices signed in to the account */
    public SessionsActivity(int type) {
        currentType = type;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        loadSessions(false);
        return true;
    }

    /** Asks the server for the sessions; silent loads keep the list as it is until the answer. */
    public void loadSessions(boolean silent) {
        if (loading) {
            return;
        }
        loading = !silent;
        getConnectionsManager().sendRequest(new TLRPC.TL_account_getAuthorizations(), (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            loading = false;
            if (error == null && response instanceof TLRPC.TL_account_authorizations) {
                sessions.clear();
                currentSession = null;
                for (TLRPC.TL_authorization authorization : ((TLRPC.TL_account_authorizations) response).authorizations) {
                    if (authorization.current) {
                        currentSession = authorization;
                    } else {
                        sessions.add(authorization);
                    }
                }
                sessionsCount = sessions.size() + (currentSession != null ? 1 : 0);
                getMessagesController().lastKnownSessionsCount = sessionsCount;
            }
            if (listView != null) {
                listView.adapter.update(true);
            }
            if (delegate != null) {
                delegate.sessionsLoaded();
            }
        }));
    }

    @Override
    public CharSequence getTitle() {
        return LocaleController.getString(R.string.SessionsTitle);
    }

    private static CharSequence deviceText(TLRPC.TL_authorization session) {
        return session.device_model + ", " + session.app_name + " " + session.app_version;
    }

    private static CharSequence placeText(TLRPC.TL_authorization session) {
        return session.ip + (session.country == null || session.country.isEmpty() ? "" : " – " + session.country);
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        if (currentSession == null) {
            if (loading) {
                items.add(UItem.asHeader(LocaleController.getString(R.string.Loading)));
            }
            return;
        }
        items.add(UItem.asHeader(LocaleController.getString(R.string.CurrentSession)));
        UItem current = UItem.asButton(ID_CURRENT, deviceText(currentSession));
        current.subtext = LocaleController.getString(R.string.Online);
        items.add(current);
        if (!sessions.isEmpty()) {
            items.add(UItem.asButton(ID_TERMINATE_ALL, LocaleController.getString(R.string.TerminateAllSessions)));
        }
        items.add(UItem.asShadow(LocaleController.getString(R.string.ClearOtherSessionsHelp)));
        if (!sessions.isEmpty()) {
            items.add(UItem.asHeader(LocaleController.getString(R.string.OtherSessions)));
            for (int i = 0; i < sessions.size(); i++) {
                TLRPC.TL_authorization session = sessions.get(i);
                UItem row = UItem.asButton(ID_SESSION + i, deviceText(session));
                row.subtext = LocaleController.stringForMessageListDate(session.date_active);
                items.add(row);
            }
            items.add(UItem.asShadow(LocaleController.getString(R.string.TerminateSessionInfo)));
        }
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
        if (getParentActivity() == null) {
            return;
        }
        if (item.id == ID_TERMINATE_ALL) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
            builder.setTitle(LocaleController.getString(R.string.TerminateAllSessions));
            builder.setMessage(LocaleController.getString(R.string.AreYouSureSessions));
            builder.setPositiveButton(LocaleController.getString(R.string.Terminate), (dialog, which) ->
                    sendTerminate(new TLRPC.TL_auth_resetAuthorizations()));
            builder.setNegativeButton(LocaleController.getString(R.string.Cancel), null);
            showRedDialog(this, builder);
        } else if (item.id >= ID_SESSION && item.id - ID_SESSION < sessions.size()) {
            TLRPC.TL_authorization session = sessions.get(item.id - ID_SESSION);
            AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
            builder.setTitle(deviceText(session));
            builder.setMessage(placeText(session) + "\n\n" + LocaleController.getString(R.string.TerminateSessionText));
            builder.setPositiveButton(LocaleController.getString(R.string.Terminate), (dialog, which) -> {
                TLRPC.TL_account_resetAuthorization req = new TLRPC.TL_account_resetAuthorization();
                req.hash = session.hash;
                sendTerminate(req);
            });
            builder.setNegativeButton(LocaleController.getString(R.string.Cancel), null);
            showRedDialog(this, builder);
        }
    }

    /** Shows the dialog with its positive button in red, for actions that can't be undone. */
    static void showRedDialog(org.telegram.ui.ActionBar.BaseFragment fragment, AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        fragment.showDialog(dialog);
        View button = dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        if (button instanceof android.widget.TextView) {
            ((android.widget.TextView) button).setTextColor(Theme.getColor(Theme.key_text_RedBold));
        }
    }

    private void sendTerminate(org.telegram.tgnet.TLObject req) {
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error != null && getParentActivity() != null) {
                BulletinFactory.of(this).createErrorBulletin(error.text).show();
            }
            loadSessions(true);
        }));
    }

    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        return false;
    }
}
