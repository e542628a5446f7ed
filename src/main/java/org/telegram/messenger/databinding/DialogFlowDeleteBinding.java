package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import org.telegram.messenger.R;

/**
 * Holds the views of dialog_flow_delete (com.lanmerex.widget.DeleteFlowDialog): the card, title, message, the two
 * delete buttons with their backgrounds and cancel. bind throws when a view is missing.
 */
public final class DialogFlowDeleteBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout contentRoot;

  @NonNull
  public final TextView dialogFlowTitle;

  @NonNull
  public final TextView dialogFlowMsg;

  @NonNull
  public final FrameLayout dialogFlowDeleteOnlyBg;

  @NonNull
  public final TextView dialogFlowDeleteOnly;

  @NonNull
  public final FrameLayout dialogFlowDeleteBg;

  @NonNull
  public final TextView dialogFlowDelete;

  @NonNull
  public final TextView dialogFlowCancel;

  private DialogFlowDeleteBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout contentRoot, @NonNull TextView dialogFlowTitle, @NonNull TextView dialogFlowMsg, @NonNull FrameLayout dialogFlowDeleteOnlyBg, @NonNull TextView dialogFlowDeleteOnly, @NonNull FrameLayout dialogFlowDeleteBg, @NonNull TextView dialogFlowDelete, @NonNull TextView dialogFlowCancel) {
    this.rootView = rootView;
    this.contentRoot = contentRoot;
    this.dialogFlowTitle = dialogFlowTitle;
    this.dialogFlowMsg = dialogFlowMsg;
    this.dialogFlowDeleteOnlyBg = dialogFlowDeleteOnlyBg;
    this.dialogFlowDeleteOnly = dialogFlowDeleteOnly;
    this.dialogFlowDeleteBg = dialogFlowDeleteBg;
    this.dialogFlowDelete = dialogFlowDelete;
    this.dialogFlowCancel = dialogFlowCancel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFlowDeleteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFlowDeleteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_flow_delete, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFlowDeleteBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.content_root, R.id.dialog_flow_title, R.id.dialog_flow_msg, R.id.dialog_flow_delete_only_bg, R.id.dialog_flow_delete_only, R.id.dialog_flow_delete_bg, R.id.dialog_flow_delete, R.id.dialog_flow_cancel};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new DialogFlowDeleteBinding((FrameLayout) rootView, (LinearLayout) views[0], (TextView) views[1], (TextView) views[2], (FrameLayout) views[3], (TextView) views[4], (FrameLayout) views[5], (TextView) views[6], (TextView) views[7]);
  }
}
