package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.telegram.messenger.R;

import skin.widget.OptionTextView;

/**
 * Holds the views of layout_text_icon_cell (one settings row of TextIconCell); bind throws when a
 * view is missing.
 */
public final class LayoutTextIconCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final OptionTextView leftText;

  @NonNull
  public final TextView rightText;

  @NonNull
  public final ImageView rightArrow;

  @NonNull
  public final View divideLine;

  private LayoutTextIconCellBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView leftIcon,
      @NonNull OptionTextView leftText, @NonNull TextView rightText, @NonNull ImageView rightArrow,
      @NonNull View divideLine) {
    this.rootView = rootView;
    this.leftIcon = leftIcon;
    this.leftText = leftText;
    this.rightText = rightText;
    this.rightArrow = rightArrow;
    this.divideLine = divideLine;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTextIconCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_text_icon_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTextIconCellBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.left_icon, R.id.left_text, R.id.right_text, R.id.right_arrow,
        R.id.divide_line};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    return new LayoutTextIconCellBinding((ConstraintLayout) rootView, (ImageView) views[0],
        (OptionTextView) views[1], (TextView) views[2], (ImageView) views[3], views[4]);
  }
}
