package org.telegram.messenger.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.R;

/** View binding of layout n_dialog_add_bot_admin (written by hand, in the generated style). */
public final class NDialogAddBotAdminBinding {

    public final LinearLayout rootView;
    public final ImageView dialogClose;
    public final TextView confirmButton;
    public final FrameLayout loadingPanel;
    public final ImageView loadingIcon;

    private NDialogAddBotAdminBinding(LinearLayout rootView, ImageView dialogClose, TextView confirmButton,
                                      FrameLayout loadingPanel, ImageView loadingIcon) {
        this.rootView = rootView;
        this.dialogClose = dialogClose;
        this.confirmButton = confirmButton;
        this.loadingPanel = loadingPanel;
        this.loadingIcon = loadingIcon;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /** Binds the layout's views; view is the layout's root or a parent it was inflated into. */
    public static NDialogAddBotAdminBinding bind(View view) {
        View root = view.findViewById(R.id.confirm_button).getParent() instanceof LinearLayout
                ? (View) view.findViewById(R.id.confirm_button).getParent() : view;
        return new NDialogAddBotAdminBinding((LinearLayout) root,
                view.findViewById(R.id.dialog_close),
                view.findViewById(R.id.confirm_button),
                view.findViewById(R.id.loading_panel),
                view.findViewById(R.id.loading_icon));
    }
}
