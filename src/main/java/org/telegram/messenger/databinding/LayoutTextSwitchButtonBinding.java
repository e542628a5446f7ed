package org.telegram.messenger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.telegram.messenger.R;
import org.telegram.ui.Components.Switch;

/**
 * Holds the views of layout_text_switch_button (one switch row of TextSwitchButtonCell); bind
 * throws when a view is missing.
 */
public final class LayoutTextSwitchButtonBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView leftText;

  @NonNull
  public final Switch toggle;

  private LayoutTextSwitchButtonBinding(@NonNull FrameLayout rootView, @NonNull TextView leftText, @NonNull Switch toggle) {
    this.rootView = rootView;
    this.leftText = leftText;
    this.toggle = toggle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTextSwitchButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_text_switch_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTextSwitchButtonBinding bind(@NonNull View rootView) {
    TextView leftText = ViewBindings.findChildViewById(rootView, R.id.left_text);
    Switch toggle = ViewBindings.findChildViewById(rootView, R.id.toggle);
    if (leftText == null || toggle == null) {
      throw new NullPointerException("Missing required view in layout_text_switch_button");
    }
    return new LayoutTextSwitchButtonBinding((FrameLayout) rootView, leftText, toggle);
  }
}
