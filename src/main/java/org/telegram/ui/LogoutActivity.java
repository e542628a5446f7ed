/*
 * The log-out screen: before the account is logged out it offers what may be wanted instead
 * (locking the app with a passcode), then Log Out asks once more and logs the account out
 * (MessagesController.performLogout), which ends this device's session on the server.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.View;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;

import java.util.ArrayList;

public class LogoutActivity extends UniversalFragment {

    private static final int ID_PASSCODE = 1;
    private static final int ID_LOGOUT = 2;

    @Override
    public View createView(Context context) {
        View view = super.createView(context);
        listView.setOnItemClickListener(new LogoutItemClickListener(this));
        return view;
    }

    /** The list's taps, routed here by LogoutItemClickListener (and LogoutClickListener). */
    public static void onListItemClick(LogoutActivity activity, View view, int position, float x, float y) {
        UItem item = activity.listView.adapter.getItem(position);
        if (item != null) {
            activity.onClick(item, view, position, x, y);
        }
    }

    @Override
    public CharSequence getTitle() {
        return LocaleController.getString(R.string.LogOutTitle);
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        items.add(UItem.asHeader(LocaleController.getString(R.string.AlternativeOptions)));
        items.add(UItem.asButton(ID_PASSCODE, LocaleController.getString(R.string.SetPasscode)));
        items.add(UItem.asShadow(LocaleController.getString(R.string.SetPasscodeInfo)));
        items.add(UItem.asButton(ID_LOGOUT, LocaleController.getString(R.string.LogOutTitle)));
        items.add(UItem.asShadow(LocaleController.getString(R.string.LogOutInfo)));
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
        if (item.id == ID_PASSCODE) {
            presentFragment(PasscodeActivity.determineOpenFragment());
        } else if (item.id == ID_LOGOUT && getParentActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
            builder.setTitle(LocaleController.getString(R.string.LogOutTitle));
            builder.setMessage(LocaleController.getString(R.string.AreYouSureLogout));
            builder.setPositiveButton(LocaleController.getString(R.string.LogOut), (dialog, which) -> {
                getMessagesController().performLogout(1);
                finishFragment();
            });
            builder.setNegativeButton(LocaleController.getString(R.string.Cancel), null);
            SessionsActivity.showRedDialog(this, builder);
        }
    }

    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        return false;
    }
}
