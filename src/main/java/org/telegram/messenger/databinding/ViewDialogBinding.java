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
 * Holds the views of view_dialog (app.ui2.MessageDialog): head icon, core, content card, title, message and the two buttons with the space between them. bind throws when a view is missing.
 */
public final class ViewDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView dialogHeadIcon;

  @NonNull
  public final FrameLayout dialogCore;

  @NonNull
  public final LinearLayout dialogContentBg;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final TextView dialogDes;

  @NonNull
  public final TextView dialogBtnCancel;

  @NonNull
  public final View dialogBtnSpace;

  @NonNull
  public final TextView dialogBtnConfirm;

  private ViewDialogBinding(@NonNull FrameLayout rootView, @NonNull ImageView dialogHeadIcon, @NonNull FrameLayout dialogCore, @NonNull LinearLayout dialogContentBg, @NonNull TextView dialogTitle, @NonNull TextView dialogDes, @NonNull TextView dialogBtnCancel, @NonNull View dialogBtnSpace, @NonNull TextView dialogBtnConfirm) {
    this.rootView = rootView;
    this.dialogHeadIcon = dialogHeadIcon;
    this.dialogCore = dialogCore;
    this.dialogContentBg = dialogContentBg;
    this.dialogTitle = dialogTitle;
    this.dialogDes = dialogDes;
    this.dialogBtnCancel = dialogBtnCancel;
    this.dialogBtnSpace = dialogBtnSpace;
    this.dialogBtnConfirm = dialogBtnConfirm;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDialogBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.dialog_head_icon, R.id.dialog_core, R.id.dialog_content_bg, R.id.dialog_title, R.id.dialog_des, R.id.dialog_btn_cancel, R.id.dialog_btn_space, R.id.dialog_btn_confirm};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new ViewDialogBinding((FrameLayout) rootView, (ImageView) views[0], (FrameLayout) views[1], (LinearLayout) views[2], (TextView) views[3], (TextView) views[4], (TextView) views[5], views[6], (TextView) views[7]);
  }
}
