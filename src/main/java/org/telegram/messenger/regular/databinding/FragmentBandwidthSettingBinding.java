/*
 * Binds the views of the fragment_bandwidth_setting layout to typed final fields, so callers never
 * look them up by id themselves. Both inflate overloads read the layout and pass its root to bind,
 * and bind can also wrap a view inflated elsewhere. An instance exists only once all three
 * required views are found.
 */
package org.telegram.messenger.regular.databinding;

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

import org.telegram.messenger.regular.R;

public final class FragmentBandwidthSettingBinding implements ViewBinding {
  /**
   * Top view of the layout, returned by getRoot; bind casts the given view to FrameLayout, so a
   * root of another type fails with ClassCastException rather than the missing-view error.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout layoutSetting;

  @NonNull
  public final FrameLayout speddSliderContainer;

  @NonNull
  public final TextView speedRateText;

  private FragmentBandwidthSettingBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout layoutSetting, @NonNull FrameLayout speddSliderContainer,
      @NonNull TextView speedRateText) {
    this.rootView = rootView;
    this.layoutSetting = layoutSetting;
    this.speddSliderContainer = speddSliderContainer;
    this.speedRateText = speedRateText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBandwidthSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBandwidthSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so the root joins parent only through the addView
    // below; with attachToParent true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.fragment_bandwidth_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBandwidthSettingBinding bind(@NonNull View rootView) {
    // id always holds the lookup in progress, so after a break it names the first view not found.
    int id;
    missingId: {
      id = R.id.layout_setting;
      LinearLayout layoutSetting = ViewBindings.findChildViewById(rootView, id);
      if (layoutSetting == null) {
        break missingId;
      }
      id = R.id.spedd_slider_container;
      FrameLayout speddSliderContainer = ViewBindings.findChildViewById(rootView, id);
      if (speddSliderContainer == null) {
        break missingId;
      }
      id = R.id.speed_rate_text;
      TextView speedRateText = ViewBindings.findChildViewById(rootView, id);
      if (speedRateText == null) {
        break missingId;
      }

      return new FragmentBandwidthSettingBinding((FrameLayout) rootView, layoutSetting,
          speddSliderContainer, speedRateText);
    }
    // For example, if only speed_rate_text is absent, two lookups succeed, id stays at
    // R.id.speed_rate_text, and the message ends with that resource's full package:type/entry
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
