package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.telegram.messenger.R;

/**
 * Holds the views of dialog_useful (the app config's popup, app.flow UpgradePopupDialog and
 * UpgradeDialog): title, description, text and the two buttons. bind throws when a view is missing.
 */
public final class DialogUsefulBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView textDesc;

  @NonNull
  public final TextView tvUpgradeText;

  @NonNull
  public final TextView btnCancelUpgrade;

  @NonNull
  public final TextView btnConfirmUpgrade;

  private DialogUsefulBinding(@NonNull LinearLayout rootView, @NonNull TextView tvTitle,
      @NonNull TextView textDesc, @NonNull TextView tvUpgradeText, @NonNull TextView btnCancelUpgrade,
      @NonNull TextView btnConfirmUpgrade) {
    this.rootView = rootView;
    this.tvTitle = tvTitle;
    this.textDesc = textDesc;
    this.tvUpgradeText = tvUpgradeText;
    this.btnCancelUpgrade = btnCancelUpgrade;
    this.btnConfirmUpgrade = btnConfirmUpgrade;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUsefulBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_useful, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUsefulBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.tv_title, R.id.text_desc, R.id.tv_upgrade_text, R.id.btn_cancel_upgrade, R.id.btn_confirm_upgrade};
    TextView[] views = new TextView[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new DialogUsefulBinding((LinearLayout) rootView, views[0], views[1], views[2], views[3], views[4]);
  }
}
