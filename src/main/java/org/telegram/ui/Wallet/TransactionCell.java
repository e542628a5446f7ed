/*
 * One row of the wallet's history: the other side (the user's name, the .ton domain or the short
 * address) over the time and comment, and the amount on the right (incoming with a plus, in the
 * accent colour). A transfer still on its way shows a turning diamond on the left, the spot the
 * send screen's flying diamond lands on (holdForFlight hides it while the copy flies,
 * playLanding bounces it in); a landing row is raised, drawing over its neighbours.
 */
package org.telegram.ui.Wallet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserObject;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_wallet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.CubicBezierInterpolator;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalRecyclerView;

public class TransactionCell extends FrameLayout {

    private final int currentAccount;
    private final Theme.ResourcesProvider resourcesProvider;
    private final WalletDiamondView pendingDiamond;
    private final TextView titleView, subtitleView, amountView;
    private TL_wallet.walletTransaction transaction;
    private boolean heldForFlight;
    private ValueAnimator landing;

    public TransactionCell(Context context, int currentAccount, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        this.currentAccount = currentAccount;
        this.resourcesProvider = resourcesProvider;
        setClipChildren(false);

        pendingDiamond = new WalletDiamondView(context, 28, true);
        pendingDiamond.setContinuousRotation(90);
        addView(pendingDiamond, LayoutHelper.createFrame(28, 28, Gravity.CENTER_VERTICAL | Gravity.LEFT, 18, 0, 0, 0));

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        addView(textLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL, 62, 0, 120, 0));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        textLayout.addView(titleView, LayoutHelper.createLinear(-1, -2, 0f, 0f, 0f, 2f));

        subtitleView = new TextView(context);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        subtitleView.setSingleLine(true);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        textLayout.addView(subtitleView, LayoutHelper.createLinear(-1, -2));

        amountView = new TextView(context);
        amountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        amountView.setTypeface(AndroidUtilities.bold());
        amountView.setSingleLine(true);
        addView(amountView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0, 18, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(58), MeasureSpec.EXACTLY));
    }

    public void set(TL_wallet.walletTransaction transaction, Utilities.CallbackReturn<String, CharSequence> addressFormatter) {
        this.transaction = transaction;
        titleView.setText(peerTitle(transaction, addressFormatter));
        CharSequence status = transaction.failed ? LocaleController.getString(R.string.WalletFailed)
                : transaction.pending ? LocaleController.getString(R.string.WalletSending)
                : LocaleController.formatShortDateTime(transaction.date);
        subtitleView.setText(TextUtils.isEmpty(transaction.comment) || transaction.comment_encrypted ? status : status + " · " + transaction.comment);
        long amount = transaction.amount;
        amountView.setText((amount > 0 ? "+" : "") + GramWallet.formatGramsWithUnit(amount));
        pendingDiamond.setVisibility(transaction.pending ? VISIBLE : INVISIBLE);
        pendingDiamond.setAlpha(heldForFlight ? 0f : 1f);
        updateColors();
    }

    private CharSequence peerTitle(TL_wallet.walletTransaction transaction, Utilities.CallbackReturn<String, CharSequence> addressFormatter) {
        TL_wallet.WalletTransactionPeer peer = transaction.peer;
        if (peer == null) {
            return "";
        }
        if (peer.user_id != 0) {
            TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(peer.user_id);
            if (user != null) {
                return UserObject.getUserName(user);
            }
        }
        if (!TextUtils.isEmpty(peer.domain)) {
            return peer.domain;
        }
        if (peer.address == null) {
            return "";
        }
        return addressFormatter != null ? addressFormatter.run(peer.address) : peer.address;
    }

    private void updateColors() {
        titleView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider));
        subtitleView.setTextColor(Theme.getColor(transaction != null && transaction.failed ? Theme.key_text_RedRegular : Theme.key_windowBackgroundWhiteGrayText2, resourcesProvider));
        amountView.setTextColor(Theme.getColor(transaction != null && transaction.amount > 0 ? Theme.key_windowBackgroundWhiteBlueText : Theme.key_windowBackgroundWhiteBlackText, resourcesProvider));
    }

    /** Whether this row shows transaction (the same one, or the chain's copy of it). */
    public boolean matches(TL_wallet.walletTransaction transaction) {
        return this.transaction != null && transaction != null && (this.transaction == transaction || GramWallet.transactionMatches(this.transaction, transaction));
    }

    /** The diamond a flying send lands on (shown while the transfer is on its way). */
    public WalletDiamondView getPendingDiamond() {
        return transaction != null && transaction.pending ? pendingDiamond : null;
    }

    /** Hides the row's diamond while a flying copy of it is on the way. */
    public void holdForFlight(boolean hold) {
        heldForFlight = hold;
        pendingDiamond.setAlpha(hold ? 0f : 1f);
    }

    /** While landing the row draws over its neighbours (its section does not clip it). */
    public boolean isRaised() {
        return landing != null;
    }

    /** The arrived diamond dips and springs back, harder the faster it came (velocity in dp per second). */
    public void playLanding(float velocity) {
        if (landing != null) {
            landing.cancel();
        }
        float dip = Math.min(.35f, Math.max(.1f, velocity / 4000f));
        landing = ValueAnimator.ofFloat(0f, 1f);
        landing.setDuration(420);
        landing.setInterpolator(CubicBezierInterpolator.EASE_OUT);
        landing.addUpdateListener(a -> {
            float t = (float) a.getAnimatedValue();
            float scale = 1f - dip * (float) Math.sin(Math.PI * t);
            pendingDiamond.setScaleX(scale);
            pendingDiamond.setScaleY(scale);
        });
        landing.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                landing = null;
                pendingDiamond.setScaleX(1f);
                pendingDiamond.setScaleY(1f);
                if (getParent() instanceof View) {
                    ((View) getParent()).invalidate();
                }
            }
        });
        landing.start();
    }

    public static class Factory extends UItem.UItemFactory<TransactionCell> {
        static {
            setup(new Factory());
        }

        /** A history row for transaction; the formatter shortens bare addresses. */
        public static UItem of(TL_wallet.walletTransaction transaction, Utilities.CallbackReturn<String, CharSequence> addressFormatter) {
            UItem item = UItem.ofFactory(Factory.class);
            item.object = transaction;
            item.object2 = addressFormatter;
            return item;
        }

        /** The transaction a row was made for (rows carry it as it was given). */
        public static TL_wallet.walletTransaction sourceOf(TL_wallet.walletTransaction itemTransaction) {
            return itemTransaction;
        }

        @Override
        public TransactionCell createView(Context context, RecyclerListView listView, int currentAccount, int classGuid, Theme.ResourcesProvider resourcesProvider) {
            return new TransactionCell(context, currentAccount, resourcesProvider);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void bindView(View view, UItem item, boolean divider, UniversalAdapter adapter, UniversalRecyclerView listView) {
            ((TransactionCell) view).set((TL_wallet.walletTransaction) item.object, (Utilities.CallbackReturn<String, CharSequence>) item.object2);
        }

        @Override
        public boolean equals(UItem oldItem, UItem newItem) {
            return GramWallet.transactionMatches((TL_wallet.walletTransaction) oldItem.object, (TL_wallet.walletTransaction) newItem.object);
        }
    }
}
