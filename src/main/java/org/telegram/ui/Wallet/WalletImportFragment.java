/*
 * The wallet import screen: the 24 secret words, one numbered cell each (WalletWordCell). Import
 * keeps them on this device as the wallet's local backup (GramWallet.setSecretPhrase) when every
 * word is on the list and, with setMatchPublicKey, when they are the keys of that wallet.
 */
package org.telegram.ui.Wallet;

import android.content.Context;
import android.view.View;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.Components.BulletinFactory;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class WalletImportFragment extends UniversalFragment {

    private static final int BUTTON_IMPORT = 1;

    private byte[] matchPublicKey;
    private WalletWordCell[] cells;

    /** Splits an address into two lines of equal length (the first takes the odd character). */
    public static String formatAddressTwoLines(String address) {
        if (address == null || address.length() < 2) {
            return address;
        }
        int half = (address.length() + 1) / 2;
        return address.substring(0, half) + "\n" + address.substring(half);
    }

    /** Only the words of the wallet with this public key are taken; null takes any. */
    public WalletImportFragment setMatchPublicKey(byte[] publicKey) {
        matchPublicKey = publicKey;
        return this;
    }

    @Override
    public View createView(Context context) {
        cells = new WalletWordCell[24];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = new WalletWordCell(context, i + 1, i == 0, getResourceProvider());
            final int next = i + 1;
            cells[i].setOnNextListener(() -> {
                if (next < cells.length) {
                    cells[next].requestFieldFocus();
                }
            });
        }
        return super.createView(context);
    }

    @Override
    public CharSequence getTitle() {
        return LocaleController.getString(R.string.WalletImportTitle);
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        items.add(UItem.asHeader(LocaleController.getString(R.string.WalletImportInfo)));
        for (WalletWordCell cell : cells) {
            items.add(UItem.asCustom(cell));
        }
        items.add(UItem.asButton(BUTTON_IMPORT, LocaleController.getString(R.string.WalletImport)));
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
        if (item.id == BUTTON_IMPORT) {
            String error = importWords();
            if (error != null) {
                BulletinFactory.of(this).showForError(error);
            } else {
                finishFragment();
            }
        }
    }

    /** Takes the words entered; the error when they are not a (the matching) wallet's, else null. */
    String importWords() {
        String[] words = new String[cells.length];
        for (int i = 0; i < cells.length; i++) {
            words[i] = cells[i].getWord().toLowerCase(Locale.ROOT);
        }
        GramWallet.SecretPhrase phrase = new GramWallet.SecretPhrase(words);
        try {
            if (!phrase.isValid()) {
                return "WALLET_WORDS_INVALID";
            }
            if (matchPublicKey != null && !Arrays.equals(matchPublicKey, phrase.publicKey())) {
                return "WALLET_WORDS_MISMATCH";
            }
            GramWallet.getInstance(currentAccount).setSecretPhrase(phrase);
            return null;
        } finally {
            phrase.close();
        }
    }

    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        return false;
    }
}
