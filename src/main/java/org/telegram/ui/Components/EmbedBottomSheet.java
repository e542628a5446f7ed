/*
 * A sheet that plays a link's embedded video (a web page's embed URL, e.g. a video site's player)
 * inline: the site name and title on top, the player sized to the embed's aspect ratio, and
 * buttons to open the page in the browser or close. The player reports its position, so closing
 * the sheet records how far the message's video was watched in the play history
 * (RecentPlayManager). The viewer provider is kept for the full-screen viewer of the message.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.R;
import org.telegram.messenger.browser.Browser;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.PhotoViewer;

import app.recentplay.RecentPlayManager;
import kotlinx.coroutines.CoroutineScopeKt;

public class EmbedBottomSheet extends BottomSheet {

    private final MessageObject messageObject;
    private final PhotoViewer.PhotoViewerProvider photoViewerProvider;
    private final PhotoViewerWebView webView;

    private EmbedBottomSheet(Context context, MessageObject messageObject, PhotoViewer.PhotoViewerProvider provider,
                             String siteName, String title, String url, String embedUrl, int width, int height) {
        super(context, false);
        this.messageObject = messageObject;
        this.photoViewerProvider = provider;

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setText(!TextUtils.isEmpty(title) ? title : siteName);
        layout.addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 12, 16, 0));
        if (!TextUtils.isEmpty(siteName) && !TextUtils.isEmpty(title)) {
            TextView siteView = new TextView(context);
            siteView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            siteView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText));
            siteView.setText(siteName);
            layout.addView(siteView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 2, 16, 0));
        }

        webView = new PhotoViewerWebView(context);
        int screenWidth = Math.max(AndroidUtilities.displaySize.x, AndroidUtilities.dp(320));
        int playerHeight = width > 0 && height > 0 ? screenWidth * height / width : screenWidth * 9 / 16;
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, playerHeight));
        if (!TextUtils.isEmpty(embedUrl)) {
            webView.loadVideo(embedUrl);
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        if (!TextUtils.isEmpty(url)) {
            TextView open = button(context, LocaleController.getString(R.string.EmbedOpenInBrowser));
            open.setOnClickListener(v -> {
                Browser.openUrl(context, url);
                dismiss();
            });
            buttons.addView(open, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 48));
        }
        TextView close = button(context, LocaleController.getString(R.string.Close));
        close.setOnClickListener(v -> dismiss());
        buttons.addView(close, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 48));
        layout.addView(buttons, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        setCustomView(layout);
        setOnDismissListener(() -> RecentPlayManager.INSTANCE.launchWebViewProgress(webView, this.messageObject, false, CoroutineScopeKt.MainScope()));
    }

    private static TextView button(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        button.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueText));
        button.setGravity(Gravity.CENTER);
        button.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        return button;
    }

    public PhotoViewer.PhotoViewerProvider getPhotoViewerProvider() {
        return photoViewerProvider;
    }

    /** Shows the sheet over fragment's screen; null when the screen has no window. keyboardVisible: a keyboard was up (the sheet opens over it). */
    public static EmbedBottomSheet show(BaseFragment fragment, MessageObject messageObject, PhotoViewer.PhotoViewerProvider provider,
                                        String siteName, String title, String url, String embedUrl, int width, int height, boolean keyboardVisible) {
        if (fragment == null || fragment.getParentActivity() == null) {
            return null;
        }
        if (keyboardVisible && fragment.getFragmentView() != null) {
            AndroidUtilities.hideKeyboard(fragment.getFragmentView());
        }
        EmbedBottomSheet sheet = new EmbedBottomSheet(fragment.getParentActivity(), messageObject, provider, siteName, title, url, embedUrl, width, height);
        sheet.relateFragment = fragment;
        sheet.show();
        return sheet;
    }
}
