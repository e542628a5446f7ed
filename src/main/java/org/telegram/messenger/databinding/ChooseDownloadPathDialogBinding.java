package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import org.telegram.messenger.R;
import org.telegram.ui.Components.CheckBox2;
import org.telegram.ui.Components.RadioButton;

/**
 * Holds the views of choose_download_path_dialog (PathSelectDialog): the two folder rows with
 * their radio buttons, the "do not ask again" box, the close and confirm buttons. bind throws when
 * a view is missing.
 */
public final class ChooseDownloadPathDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout dialogContentBg;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final TextView dialogDes;

  @NonNull
  public final LinearLayout clPublicCheck;

  @NonNull
  public final RadioButton publicCheckButton;

  @NonNull
  public final TextView publicFolderText;

  @NonNull
  public final LinearLayout clSecretCheck;

  @NonNull
  public final RadioButton secretCheckButton;

  @NonNull
  public final TextView secretFolderText;

  @NonNull
  public final LinearLayout llNoAsk;

  @NonNull
  public final CheckBox2 selectBox;

  @NonNull
  public final TextView noAskText;

  @NonNull
  public final TextView dialogBtnConfirm;

  private ChooseDownloadPathDialogBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout dialogContentBg, @NonNull TextView dialogTitle, @NonNull ImageView ivClose, @NonNull TextView dialogDes, @NonNull LinearLayout clPublicCheck, @NonNull RadioButton publicCheckButton, @NonNull TextView publicFolderText, @NonNull LinearLayout clSecretCheck, @NonNull RadioButton secretCheckButton, @NonNull TextView secretFolderText, @NonNull LinearLayout llNoAsk, @NonNull CheckBox2 selectBox, @NonNull TextView noAskText, @NonNull TextView dialogBtnConfirm) {
    this.rootView = rootView;
    this.dialogContentBg = dialogContentBg;
    this.dialogTitle = dialogTitle;
    this.ivClose = ivClose;
    this.dialogDes = dialogDes;
    this.clPublicCheck = clPublicCheck;
    this.publicCheckButton = publicCheckButton;
    this.publicFolderText = publicFolderText;
    this.clSecretCheck = clSecretCheck;
    this.secretCheckButton = secretCheckButton;
    this.secretFolderText = secretFolderText;
    this.llNoAsk = llNoAsk;
    this.selectBox = selectBox;
    this.noAskText = noAskText;
    this.dialogBtnConfirm = dialogBtnConfirm;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChooseDownloadPathDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChooseDownloadPathDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.choose_download_path_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChooseDownloadPathDialogBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.dialog_content_bg, R.id.dialog_title, R.id.iv_close, R.id.dialog_des, R.id.cl_public_check, R.id.public_check_button, R.id.public_folder_text, R.id.cl_secret_check, R.id.secret_check_button, R.id.secret_folder_text, R.id.ll_no_ask, R.id.select_box, R.id.no_ask_text, R.id.dialog_btn_confirm};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new ChooseDownloadPathDialogBinding((FrameLayout) rootView, (LinearLayout) views[0], (TextView) views[1], (ImageView) views[2], (TextView) views[3], (LinearLayout) views[4], (RadioButton) views[5], (TextView) views[6], (LinearLayout) views[7], (RadioButton) views[8], (TextView) views[9], (LinearLayout) views[10], (CheckBox2) views[11], (TextView) views[12], (TextView) views[13]);
  }
}
