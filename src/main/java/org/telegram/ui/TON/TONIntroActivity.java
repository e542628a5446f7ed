/*
 * What the user's channels earned in grams: the balance (StarsController's gram side) and how the
 * earnings come and go to the wallet.
 */
package org.telegram.ui.TON;

import android.view.View;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;
import org.telegram.ui.Stars.StarsController;
import org.telegram.ui.Wallet.GramWallet;

import java.util.ArrayList;

public class TONIntroActivity extends UniversalFragment {

    @Override
    public CharSequence getTitle() {
        return LocaleController.getString(R.string.WalletGramEarnings);
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        long balance = StarsController.getTonInstance(currentAccount).getBalance().amount;
        items.add(UItem.asHeader(LocaleController.getString(R.string.WalletGramEarningsAvailable)));
        items.add(UItem.asButton(0, GramWallet.formatGramsWithUnit(balance)));
        items.add(UItem.asShadow(LocaleController.getString(R.string.WalletGramEarningsInfo)));
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
    }

    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        return false;
    }
}
