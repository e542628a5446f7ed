package org.telegram.ui.Components;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;

/**
 * An invite link with its actions: the link (a tap copies it), Copy, Share (the system share
 * sheet) and Revoke, which goes to the delegate.
 */
public class LinkActionView extends LinearLayout {

    /** What the link's owner does with it; only revoking has no default. */
    public interface Delegate {
        void revokeLink();

        default void removeLink() {
            LinkActionDelegateDefaults.onRemoveLink(this);
        }

        default void editLink() {
            LinkActionDelegateDefaults.onEditLink(this);
        }

        default void showUsersForPermanentLink() {
            LinkActionDelegateDefaults.onShowUsers(this);
        }
    }

    private final BaseFragment fragment;
    private final Theme.ResourcesProvider resourcesProvider;
    final TextView linkView;
    final TextView copyButton;
    final TextView shareButton;
    final TextView revokeButton;
    private String link;
    private Delegate delegate;

    public LinkActionView(Context context, BaseFragment fragment, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        this.fragment = fragment;
        this.resourcesProvider = resourcesProvider;
        setOrientation(VERTICAL);
        linkView = new TextView(context);
        linkView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        linkView.setGravity(Gravity.CENTER_VERTICAL);
        linkView.setPadding(AndroidUtilities.dp(18), AndroidUtilities.dp(12), AndroidUtilities.dp(18), AndroidUtilities.dp(12));
        linkView.setOnClickListener(v -> copyLink());
        addView(linkView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        copyButton = addButton(context, LocaleController.getString(R.string.Copy));
        copyButton.setOnClickListener(v -> copyLink());
        shareButton = addButton(context, LocaleController.getString(R.string.ShareLink));
        shareButton.setOnClickListener(v -> shareLink());
        revokeButton = addButton(context, LocaleController.getString(R.string.RevokeLink));
        revokeButton.setOnClickListener(v -> {
            if (delegate != null) {
                delegate.revokeLink();
            }
        });
        updateColors();
    }

    private TextView addButton(Context context, CharSequence text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        button.setGravity(Gravity.CENTER_VERTICAL);
        button.setPadding(AndroidUtilities.dp(18), 0, AndroidUtilities.dp(18), 0);
        addView(button, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 44));
        return button;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void setLink(String link) {
        this.link = link;
        linkView.setText(link == null ? "" : link.replaceFirst("^https://", ""));
    }

    public String getLink() {
        return link;
    }

    void copyLink() {
        if (link == null) {
            return;
        }
        AndroidUtilities.addToClipboard(link);
        if (fragment != null) {
            BulletinFactory.of(fragment).createSimpleBulletin(0, LocaleController.getString(R.string.LinkCopied)).show();
        }
    }

    void shareLink() {
        if (link == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, link);
        Intent chooser = Intent.createChooser(intent, LocaleController.getString(R.string.ShareLink));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(chooser);
    }

    /** Colours of the current theme for the link and the buttons (revoke in red). */
    public void updateColors() {
        linkView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider));
        copyButton.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueText, resourcesProvider));
        shareButton.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueText, resourcesProvider));
        revokeButton.setTextColor(Theme.getColor(Theme.key_text_RedRegular, resourcesProvider));
    }
}
