package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import org.telegram.messenger.R;
import org.telegram.ui.Components.CheckBox2;

/** Holds the views of dialog_pp_no_forwards_download, the protected-content save confirmation. */
public final class DialogPpNoForwardsDownloadBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final LinearLayout dialogContentBg;
    @NonNull
    public final ImageView dialogHeadIcon;
    @NonNull
    public final TextView dialogContent;
    @NonNull
    public final LinearLayout dialogCheckContainer;
    @NonNull
    public final CheckBox2 dialogCheck;
    @NonNull
    public final TextView dialogCheckDes;
    @NonNull
    public final TextView dialogBtnCancel;
    @NonNull
    public final TextView dialogBtnConfirm;

    private DialogPpNoForwardsDownloadBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        dialogContentBg = rootView.findViewById(R.id.dialog_content_bg);
        dialogHeadIcon = rootView.findViewById(R.id.dialog_head_icon);
        dialogContent = rootView.findViewById(R.id.dialog_content);
        dialogCheckContainer = rootView.findViewById(R.id.dialog_check_container);
        dialogCheck = rootView.findViewById(R.id.dialog_check);
        dialogCheckDes = rootView.findViewById(R.id.dialog_check_des);
        dialogBtnCancel = rootView.findViewById(R.id.dialog_btn_cancel);
        dialogBtnConfirm = rootView.findViewById(R.id.dialog_btn_confirm);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogPpNoForwardsDownloadBinding inflate(@NonNull LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.dialog_pp_no_forwards_download, null, false));
    }

    @NonNull
    public static DialogPpNoForwardsDownloadBinding bind(@NonNull View rootView) {
        return new DialogPpNoForwardsDownloadBinding((FrameLayout) rootView);
    }
}
