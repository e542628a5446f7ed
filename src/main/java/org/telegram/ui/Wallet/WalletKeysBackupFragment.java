/*
 * The wallet's keys and backup: the 24 secret words kept on this device, numbered, or, when none
 * are kept, the way to import them (WalletImportFragment, for this wallet's public key).
 */
package org.telegram.ui.Wallet;

import android.view.View;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;

import java.util.ArrayList;

public class WalletKeysBackupFragment extends UniversalFragment implements NotificationCenter.NotificationCenterDelegate {

    private static final int BUTTON_IMPORT = 1;

    @Override
    public boolean onFragmentCreate() {
        getNotificationCenter().addObserver(this, NotificationCenter.walletUpdate);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        getNotificationCenter().removeObserver(this, NotificationCenter.walletUpdate);
        super.onFragmentDestroy();
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.walletUpdate && listView != null) {
            listView.adapter.update(true);
        }
    }

    @Override
    public CharSequence getTitle() {
        return LocaleController.getString(R.string.WalletKeysAndBackup);
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        GramWallet.getInstance(currentAccount).getSecretPhrase(true, true, (phrase, error) -> {
            if (phrase == null) {
                items.add(UItem.asShadow(LocaleController.getString(R.string.WalletNoLocalBackup)));
                items.add(UItem.asButton(BUTTON_IMPORT, LocaleController.getString(R.string.WalletImport)));
                return;
            }
            items.add(UItem.asHeader(LocaleController.getString(R.string.WalletSecretWords)));
            String[] words = phrase.getWords();
            phrase.close();
            for (int i = 0; i < words.length; i++) {
                items.add(UItem.asButton(0, (i + 1) + ". " + words[i]));
            }
            items.add(UItem.asShadow(LocaleController.getString(R.string.WalletSecretWordsInfo)));
        });
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
        if (item.id == BUTTON_IMPORT) {
            presentFragment(new WalletImportFragment().setMatchPublicKey(GramWallet.getInstance(currentAccount).getPublicKey()));
        }
    }

    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        return false;
    }
}
