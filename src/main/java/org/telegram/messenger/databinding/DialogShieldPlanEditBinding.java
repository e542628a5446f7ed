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
import org.telegram.ui.Components.RadioButton;

/**
 * Holds the views of dialog_shield_plan_edit (ShieldEditSheet's confirm dialog): the words, the two
 * scope rows with their radio marks, Cancel and Block. bind throws when a view is missing.
 */
public final class DialogShieldPlanEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView shieldDialogTitle;

  @NonNull
  public final TextView shieldAllWordTitle;

  @NonNull
  public final TextView shieldAllWord;

  @NonNull
  public final TextView shieldObjectTitle;

  @NonNull
  public final LinearLayout shieldObjectAllRoot;

  @NonNull
  public final RadioButton shieldObjectAllCheck;

  @NonNull
  public final TextView shieldObjectAll;

  @NonNull
  public final LinearLayout shieldObjectCurrentRoot;

  @NonNull
  public final RadioButton shieldObjectCurrentCheck;

  @NonNull
  public final TextView shieldObjectCurrent;

  @NonNull
  public final TextView shieldBtnCancel;

  @NonNull
  public final TextView shieldBtnSure;

  private DialogShieldPlanEditBinding(@NonNull LinearLayout rootView, @NonNull View[] views) {
    this.rootView = rootView;
    this.shieldDialogTitle = (TextView) views[0];
    this.shieldAllWordTitle = (TextView) views[1];
    this.shieldAllWord = (TextView) views[2];
    this.shieldObjectTitle = (TextView) views[3];
    this.shieldObjectAllRoot = (LinearLayout) views[4];
    this.shieldObjectAllCheck = (RadioButton) views[5];
    this.shieldObjectAll = (TextView) views[6];
    this.shieldObjectCurrentRoot = (LinearLayout) views[7];
    this.shieldObjectCurrentCheck = (RadioButton) views[8];
    this.shieldObjectCurrent = (TextView) views[9];
    this.shieldBtnCancel = (TextView) views[10];
    this.shieldBtnSure = (TextView) views[11];
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogShieldPlanEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogShieldPlanEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_shield_plan_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogShieldPlanEditBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.shield_dialog_title, R.id.shield_all_word_title, R.id.shield_all_word,
        R.id.shield_object_title, R.id.shield_object_all_root, R.id.shield_object_all_check,
        R.id.shield_object_all, R.id.shield_object_current_root, R.id.shield_object_current_check,
        R.id.shield_object_current, R.id.shield_btn_cancel, R.id.shield_btn_sure};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new DialogShieldPlanEditBinding((LinearLayout) rootView, views);
  }
}
