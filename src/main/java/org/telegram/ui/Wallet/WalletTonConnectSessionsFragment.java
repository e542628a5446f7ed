/*
 * Shows the connected wallet apps for the current account as a sectioned list and lets the user
 * disconnect one from a bottom sheet. fillItems builds rows from the shared GramWallet tonConnect
 * session list, and a walletUpdate notification makes the adapter rebuild them. Tapping a session
 * row opens openSessionSheet, which is given a function that runs disconnectSession and reports
 * back through a callback. TONConnectionCell draws one row, and its Factory ties rows to sessions
 * by storing the session in UItem.object.
 */
package org.telegram.ui.Wallet;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.Utilities;
import org.telegram.messenger.WebFile;
import org.telegram.tgnet.tl.TL_wallet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeBind;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.BulletinFactory;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.ScaleStateListAnimator;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;
import org.telegram.ui.Components.UniversalRecyclerView;
import org.telegram.ui.Stories.recorder.ButtonWithCounterView;

/**
 * Screen that lists the app sessions. It observes walletUpdate only between onFragmentCreate and
 * onFragmentDestroy.
 */
public class WalletTonConnectSessionsFragment extends UniversalFragment implements NotificationCenter.NotificationCenterDelegate {

    @Override
    public boolean onFragmentCreate() {
        // A weak observer registration, paired with the removeObserver in onFragmentDestroy, so
        // that a destroyed fragment stops receiving wallet updates.
        getNotificationCenter().addWeakObserver(this, NotificationCenter.walletUpdate);

        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        getNotificationCenter().removeObserver(this, NotificationCenter.walletUpdate);
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {
        // The base fragment creates listView and actionBar. So the calls below, which configure
        // them, must come after this one.
        fragmentView = super.createView(context);
        actionBar.setAdaptiveBackground(listView);
        listView.setSections();
        // Clipping is turned off so that rows can scroll under the bottom padding set in onInsets
        // and are not cut off at the padding edge.
        listView.setClipToPadding(false);
        return fragmentView;
    }

    @Override
    public CharSequence getTitle() {
        return LocaleController.getString(R.string.WalletConnectedApps);
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        // The instance is shared per account. Its session list is read directly on each rebuild,
        // never copied into the fragment.
        GramWallet gramWallet = GramWallet.getInstance(currentAccount);

        // The section header is added only when at least one session exists. With no sessions the
        // list holds only the info shadow row.
        if (!gramWallet.tonConnect.sessions.isEmpty()) {
            items.add(UItem.asHeader(LocaleController.getString(R.string.WalletActiveConnections)));
        }

        // One row per session, in the order the wallet's list holds them. Each row carries its
        // session as UItem.object, which onClick later reads back.
        for (TL_wallet.tonConnectSession session : gramWallet.tonConnect.sessions) {
            items.add(TONConnectionCell.Factory.of(session));
        }

        gramWallet.tonConnect.isLoadingSessions();

        // The explanatory shadow row is always last, whether or not any sessions exist.
        items.add(UItem.asShadow(LocaleController.getString(R.string.WalletConnectedAppsInfo)));
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Only walletUpdate is handled. Other ids registered elsewhere would be ignored here.
        if (id == NotificationCenter.walletUpdate) {
            // listView is null until createView has run, so an update that arrives earlier is
            // dropped rather than throwing.
            if (listView != null) {
                // Rebuilds the rows from the current session list, with animation enabled. This is
                // how a disconnect made from the sheet removes its row.
                listView.adapter.update(true);
            }
        }
    }

    @Override
    public void onInsets(int left, int top, int right, int bottom) {
        // Only the bottom inset is applied, as padding, so the last row can scroll clear of the
        // navigation area while the top stays under the action bar.
        listView.setPadding(0, 0, 0, bottom);
        listView.setClipToPadding(false);
    }

    @Override
    public boolean isSupportEdgeToEdge() {
        return true;
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
        // The type check filters out the header and shadow rows, whose object is not a session.
        if (item.object instanceof TL_wallet.tonConnectSession) {
            final TL_wallet.tonConnectSession session = (TL_wallet.tonConnectSession) item.object;
            // The lambda receives the sheet's completion callback and hands it to
            // disconnectSession. The sheet then reacts to a null result as success and to a string
            // as an error.
            openSessionSheet(getContext(), session, getResourceProvider(), callback -> GramWallet.getInstance(currentAccount).tonConnect.disconnectSession(session, callback));
        }
    }

    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        return false;
    }

    /**
     * Builds and shows a bottom sheet for one session: its icon, name, host and a red disconnect
     * button. sheetCallback is invoked with a completion callback each time disconnect is tapped,
     * and must later call it with null on success or with an error message. Closing the sheet
     * never calls sheetCallback.
     */
    public static void openSessionSheet(Context context, TL_wallet.tonConnectSession session, Theme.ResourcesProvider resourcesProvider, Utilities.Callback<Utilities.Callback<String>> sheetCallback) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        {
            FrameLayout headerLayout = new FrameLayout(context);

            ImageView closeView = new ImageView(context);
            closeView.setImageResource(R.drawable.ic_ab_close);
            closeView.setScaleType(ImageView.ScaleType.CENTER);
            ThemeBind.selectorBackground(closeView, Theme.createSelectorDrawable(Theme.getColor(Theme.key_listSelector, resourcesProvider)), null, ThemeBind.of(Theme.key_listSelector), resourcesProvider);
            ThemeBind.colorFilter(closeView, Theme.key_windowBackgroundWhiteBlackText, resourcesProvider, PorterDuff.Mode.SRC_IN);
            ScaleStateListAnimator.apply(closeView);
            // A 48 by 48 dp close button pinned to the top left, 4 dp from the edge.
            headerLayout.addView(closeView, LayoutHelper.createFrame(48, 48, Gravity.TOP | Gravity.LEFT, 4, 0, 0, 0));

            BackupImageView imageView = new BackupImageView(context);
            // A radius of 38 dp is half of the 76 dp image size, so the icon is drawn as a circle.
            imageView.setRoundRadius(AndroidUtilities.dp(38));
            // Without a manifest or icon the image view is still added, but it stays empty.
            if (session.manifest != null && session.manifest.icon != null) {
                imageView.setImage(ImageLocation.getForWebFile(WebFile.createWithWebDocument(session.manifest.icon)), "76_76", null, 0, session.manifest);
            }
            headerLayout.addView(imageView, LayoutHelper.createFrame(76, 76, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 32, 0, 0));

            layout.addView(headerLayout, LayoutHelper.createLinear(-1, -2));

            TextView title = new TextView(context);
            title.setTypeface(AndroidUtilities.bold());
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            title.setGravity(Gravity.CENTER);
            // Falls back to a generic label only when the manifest itself is missing.
            title.setText(session.manifest != null ? session.manifest.name : LocaleController.getString(R.string.WalletConnectedApp));
            ThemeBind.textColor(title, Theme.key_windowBackgroundWhiteBlackText, resourcesProvider);
            layout.addView(title, LayoutHelper.createLinear(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 36, 16, 36, 0));

            // A missing manifest passes null here. Whatever comes back, the host line below is
            // added only when the result is non-empty, because isEmpty also treats null as empty.
            String origin = AndroidUtilities.getHostAuthority(session.manifest != null ? session.manifest.url : null);
            if (!TextUtils.isEmpty(origin)) {
                TextView url = new TextView(context);
                url.setTypeface(AndroidUtilities.bold());
                url.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                ThemeBind.textColor(url, Theme.key_featuredStickers_addButton, resourcesProvider);
                SpannableStringBuilder urlText = new SpannableStringBuilder();
                urlText.append(origin);
                url.setText(urlText);
                layout.addView(url, LayoutHelper.createLinear(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 36, 6, 36, 0));
            }

            TextView description = new TextView(context);
            description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            description.setGravity(Gravity.CENTER);
            description.setText(LocaleController.getString(R.string.WalletConnectedAppInfo));
            ThemeBind.textColor(description, Theme.key_windowBackgroundWhiteBlackText, resourcesProvider);
            layout.addView(description, LayoutHelper.createLinear(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 36, 16, 36, 28));

            ButtonWithCounterView button = new ButtonWithCounterView(context, resourcesProvider);
            button.setRound();
            button.setText(LocaleController.getString(R.string.WalletDisconnect));
            button.setColor(Theme.getColor(Theme.key_text_RedBold, resourcesProvider));
            // The themed fill is bound only when the button already has a background drawable to
            // recolor.
            if (button.getBackground() != null) {
                ThemeBind.fillBackground(button, button.getBackground(), ThemeBind.of(Theme.key_text_RedBold), resourcesProvider);
            }
            layout.addView(button, LayoutHelper.createLinear(-1, 44, Gravity.CENTER_HORIZONTAL, 16, 0, 16, 16));

            // The sheet is created and shown before the click listeners are attached. Both
            // listeners capture this sheet so they can dismiss it.
            final NewBottomSheet sheet = new NewBottomSheet(context, layout, resourcesProvider);
            sheet.show();

            closeView.setOnClickListener(e -> {
                sheet.dismiss();
            });

            button.setOnClickListener(v -> {
                // While a request is in flight the button ignores further taps, so a single tap
                // cannot start two disconnects.
                if (button.isLoading()) return;
                button.setLoading(true);

                sheetCallback.run(error -> {
                    // Loading is cleared for both outcomes. After an error the sheet stays open
                    // with the button usable again, so the user can retry.
                    button.setLoading(false);
                    if (error == null) {
                        sheet.dismiss();
                    } else {
                        // The error is shown inside the sheet's own top bulletin container, so it
                        // appears above the sheet and not behind it.
                        BulletinFactory.showError(error, sheet.topBulletinContainer, resourcesProvider);
                    }
                });
            });
        }
    }


    /**
     * One session row. It has a 28 dp rounded icon on the left, and a title and host subtitle
     * stacked to its right.
     */
    public static class TONConnectionCell extends FrameLayout implements Theme.Colorable {

        private final Theme.ResourcesProvider resourcesProvider;
        private final BackupImageView imageView;
        private final LinearLayout textLayout;
        private final TextView titleView, subtitleView;

        public TONConnectionCell(Context context, Theme.ResourcesProvider resourcesProvider) {
            super(context);
            this.resourcesProvider = resourcesProvider;

            imageView = new BackupImageView(context);
            imageView.setRoundRadius(AndroidUtilities.dp(10));
            // The icon sits 18 dp from the left. Its right edge at 46 dp leaves room before the
            // text column, which starts 62 dp in.
            addView(imageView, LayoutHelper.createFrame(28, 28, Gravity.CENTER_VERTICAL | Gravity.LEFT, 18, 0, 0, 0));

            textLayout = new LinearLayout(context);
            textLayout.setOrientation(LinearLayout.VERTICAL);
            addView(textLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL, 62, 0, 20, 0));

            titleView = new TextView(context);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            // A 2 dp bottom margin separates the title from the subtitle.
            textLayout.addView(titleView, LayoutHelper.createLinear(-1, -2, 0f, 0f, 0f, 2f));

            subtitleView = new TextView(context);
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textLayout.addView(subtitleView, LayoutHelper.createLinear(-1, -2, 0f, 0f, 0f, 0f));
            // Sets the initial colors. updateColors is the same method the theme system calls
            // later, through Theme.Colorable.
            updateColors();
        }

        @Override
        public void addColorKeys(HashSet<Integer> once) {
            // These are the same two keys that updateColors reads, declared so that a theme change
            // recolors this cell.
            once.add(Theme.key_windowBackgroundWhiteBlackText);
            once.add(Theme.key_windowBackgroundWhiteGrayText2);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width follows the parent's size exactly, and the height is always fixed at 58
            // dp, whatever the content.
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(58), MeasureSpec.EXACTLY)
            );
        }

        public void set(TL_wallet.tonConnectSession session) {
            // All three views are filled only from the manifest. The subtitle holds just the host
            // part of the manifest url.
            if (session.manifest != null) {
                if (session.manifest.icon != null) {
                    imageView.setImage(ImageLocation.getForWebFile(WebFile.createWithWebDocument(session.manifest.icon)), "28_28", null, 0, session.manifest);
                } else {
                    imageView.clearImage();
                }
                titleView.setText(session.manifest.name);
                subtitleView.setText(AndroidUtilities.getHostAuthority(session.manifest.url));
            } else {
                imageView.clearImage();
                titleView.setText(null);
                subtitleView.setText(null);
            }
        }

        @Override
        public void updateColors() {
            titleView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider));
            subtitleView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2, resourcesProvider));
        }

        public static class Factory extends UItem.UItemFactory<TONConnectionCell> {
            static {
                // Registers a Factory instance when the class is initialized. Calling the static
                // method of() triggers that initialization, so registration happens before the
                // first item is built.
                setup(new Factory());
            }

            @Override
            public TONConnectionCell createView(Context context, RecyclerListView listView, int currentAccount, int classGuid, Theme.ResourcesProvider resourcesProvider) {
                return new TONConnectionCell(context, resourcesProvider);
            }

            @Override
            public void bindView(View view, UItem item, boolean divider, UniversalAdapter adapter, UniversalRecyclerView listView) {
                ((TONConnectionCell) view).set((TL_wallet.tonConnectSession) item.object);
            }

            /**
             * Creates a list item of this factory's type that carries the session. onClick and
             * bindView both read the session back from item.object.
             */
            public static UItem of(TL_wallet.tonConnectSession session) {
                UItem item = UItem.ofFactory(Factory.class);
                item.object = session;
                return item;
            }
        }
    }

}
