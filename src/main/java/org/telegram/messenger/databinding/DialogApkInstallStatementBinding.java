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

/**
 * Holds the views of dialog_apk_install_statement (app.ui2.ApkInstallDialog): head icon, content card, title,
 * message and the group-help and confirm buttons. bind throws when a view is missing.
 */
public final class DialogApkInstallStatementBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView dialogHeadIcon;

  @NonNull
  public final LinearLayout dialogContentBg;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final TextView dialogDes;

  @NonNull
  public final TextView dialogBtnGroup;

  @NonNull
  public final TextView dialogBtnConfirm;

  private DialogApkInstallStatementBinding(@NonNull FrameLayout rootView, @NonNull ImageView dialogHeadIcon, @NonNull LinearLayout dialogContentBg, @NonNull TextView dialogTitle, @NonNull TextView dialogDes, @NonNull TextView dialogBtnGroup, @NonNull TextView dialogBtnConfirm) {
    this.rootView = rootView;
    this.dialogHeadIcon = dialogHeadIcon;
    this.dialogContentBg = dialogContentBg;
    this.dialogTitle = dialogTitle;
    this.dialogDes = dialogDes;
    this.dialogBtnGroup = dialogBtnGroup;
    this.dialogBtnConfirm = dialogBtnConfirm;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogApkInstallStatementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogApkInstallStatementBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_apk_install_statement, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogApkInstallStatementBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.dialog_head_icon, R.id.dialog_content_bg, R.id.dialog_title, R.id.dialog_des, R.id.dialog_btn_group, R.id.dialog_btn_confirm};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new DialogApkInstallStatementBinding((FrameLayout) rootView, (ImageView) views[0], (LinearLayout) views[1], (TextView) views[2], (TextView) views[3], (TextView) views[4], (TextView) views[5]);
  }
}
