package org.telegram.ui;

import android.view.View;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;

import java.util.ArrayList;

/**
 * A channel's boosts for its admins: its level, the boosts it has of those the next level needs,
 * and its boost link (a tap copies it). The status comes with setBoostsStatus or from
 * premium.getBoostsStatus.
 */
public class BoostsActivity extends UniversalFragment {

    private static final int ID_LINK = 1;

    private final long dialogId;
    private TLRPC.TL_premium_boostsStatus boostsStatus;

    public BoostsActivity(long dialogId) {
        this.dialogId = dialogId;
    }

    public void setBoostsStatus(TLRPC.TL_premium_boostsStatus status) {
        boostsStatus = status;
    }

    @Override
    public boolean onFragmentCreate() {
        if (boostsStatus == null) {
            TLRPC.TL_premium_getBoostsStatus req = new TLRPC.TL_premium_getBoostsStatus();
            req.peer = getMessagesController().getInputPeer(dialogId);
            getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                if (response instanceof TLRPC.TL_premium_boostsStatus) {
                    boostsStatus = (TLRPC.TL_premium_boostsStatus) response;
                    if (listView != null) {
                        listView.adapter.update(true);
                    }
                }
            }));
        }
        return super.onFragmentCreate();
    }

    @Override
    public CharSequence getTitle() {
        return LocaleController.getString(R.string.Boosts);
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        if (boostsStatus == null) {
            items.add(UItem.asHeader(LocaleController.getString(R.string.Loading)));
            return;
        }
        items.add(UItem.asHeader(LocaleController.formatString(R.string.BoostsLevel, boostsStatus.level)));
        items.add(UItem.asShadow(LocaleController.formatString(R.string.BoostsCount, boostsStatus.boosts, boostsStatus.next_level_boosts)));
        if (boostsStatus.boost_url != null) {
            items.add(UItem.asButton(ID_LINK, boostsStatus.boost_url));
        }
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
        if (item.id == ID_LINK && boostsStatus != null) {
            AndroidUtilities.addToClipboard(boostsStatus.boost_url);
        }
    }

    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        return false;
    }
}
